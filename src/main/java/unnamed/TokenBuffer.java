/*
 * BitReader subclass with an extra FieldBase. Only the no-argument constructor creates it; the
 * capacity constructor leaves it null.
 */
package unnamed;

public class TokenBuffer extends BitReader {
    public FieldBase buffer2;

    public TokenBuffer() {
        this.buffer2 = new FieldBase();
    }

    public TokenBuffer(int capacity) {
        super(capacity);
    }
}
