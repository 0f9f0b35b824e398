/*
 * Base for queued nodes on the sending side, such as a waiting sender or a Closed marker, resumed
 * through tryResumeSend and then completeResumeSend; afterSend does nothing by default.
 */
package channels;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.z_2;

public abstract class SendOrClosed extends m_2 {
    public abstract z_2 tryResumeSend(m_2.b_2 otherOp);

    public abstract void completeResumeSend();

    public abstract void resumeSendClosed(Closed closed);

    public void afterSend() {
    }

    public abstract Object getValue();
}
