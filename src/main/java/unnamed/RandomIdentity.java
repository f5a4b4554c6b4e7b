/*
 * Gives each instance a random UUID and hashes it by its string form.
 */
package unnamed;

import java.util.UUID;

public class RandomIdentity extends ComparableObject {
    public final UUID uuid = UUID.randomUUID();

    @Override
    public final long GetHash() {
        return this.uuid.toString().hashCode();
    }
}
