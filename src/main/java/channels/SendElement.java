/*
 * A party that can be handed a sent element; ConflatedChannel calls tryResumeReceive, then
 * completeResumeReceive outside its lock, then getOfferResult.
 */
package channels;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.z_2;

public interface SendElement {
    void completeResumeReceive(Object value);

    z_2 tryResumeReceive(Object value, m_2.b_2 otherOp);

    Object getOfferResult();
}
