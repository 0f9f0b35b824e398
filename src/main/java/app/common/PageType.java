/*
 * Four page kinds, each tied to a fixed integer code from 0 to 3.
 */
package app.common;

public enum PageType{
    HOME(0),Editor(1),MediaDealSuccess(2),MyStudio(3);
    private int code;

    PageType(int code){
        this.code=code;
    }

    public final int getCode() {
        return this.code;
    }
}
