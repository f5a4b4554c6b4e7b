/*
 * Listener describing a referable item: id, validity, location, title and entries.
 */
package unnamed;

public interface ReferenceItem extends Listener
{
    long getId();

    boolean isValid();

    ContentLocation GetLocation();
 
    String GetTitle();   

    ObjectArray getEntries();

}
