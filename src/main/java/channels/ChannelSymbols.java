/*
 * Marker objects compared with ==: EMPTY marks ConflatedChannel's vacant slot, and OFFER_SUCCESS
 * and POLL_FAILED are results of its offerInternal and pollInternal.
 */
package channels;

import kotlinx.coroutines.internal.z_2;

public abstract class ChannelSymbols {
  public static final z_2 EMPTY = new z_2("EMPTY");
  public static final z_2 OFFER_SUCCESS = new z_2("OFFER_SUCCESS");
  public static final z_2 OFFER_FAILED = new z_2("OFFER_FAILED");
  public static final z_2 POLL_FAILED = new z_2("POLL_FAILED");
  public static final z_2 ENQUEUE_FAILED = new z_2("ENQUEUE_FAILED");
  public static final z_2 ON_CLOSE_HANDLER_INVOKED = new z_2("ON_CLOSE_HANDLER_INVOKED");
}
