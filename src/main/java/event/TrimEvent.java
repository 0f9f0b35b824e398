/*
 * An immutable pair of an event code and an optional payload. Nothing here checks the code; the
 * meaning of each code is agreed between the sides that post and receive it.
 */
package event;

/**
 * Posted on the default EventBus between the music picker, beat detection, the media picker and
 * the editor: 10005 close the media picker, 10006 a new beat song was chosen from the editor,
 * 10007 close the music picker, 10008/10009 show/hide the beat-detection dialog.
 */
public class TrimEvent {
    private final int code;
    private final Object data;

    public TrimEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
