/*
 * Yields every element of a stored Vector and then every element still left in a second
 * enumeration, switching lazily inside hasMoreElements.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ChainedEnumeration implements Enumeration
{

    public Enumeration current;
    public boolean firstPending;

    public final Enumeration second;

    /**
     * The Vector is walked through its own elements() enumeration, while second is used from
     * wherever its caller left it, so elements already taken from it do not come again.
     */
    public ChainedEnumeration(MoveFilter sorter, Vector existingList,
                              Enumeration secondEnum) {
        second = secondEnum;
        current = existingList.elements();
        firstPending = true;
    }

    public final boolean hasMoreElements() {
        if (current.hasMoreElements())
            return true;
        // firstPending allows one switch only; once second is exhausted, this returns false from
        // then on.
        if (firstPending) {
            firstPending = false;
            current = second;
            return hasMoreElements();
        }
        else
            return false;
    }

    public final Object nextElement() {
        return current.nextElement();
    }

}
