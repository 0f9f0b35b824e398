/*
 * Abstract serializable ad model that carries a names array, empty by default, and leaves the
 * format code and ad type to subclasses.
 */
package ad;

import java.io.Serializable;

public abstract class AdBase implements Serializable {
    String[] names = new String[0];

    public String[] getNames() {
        return names;
    }

    public abstract int getFormat();

    public abstract String getAdType();
}
