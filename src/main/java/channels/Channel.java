/*
 * Declares the full channel type, joining the sending and receiving interfaces, and exposes
 * through DEFAULT one shared holder of the default buffer size.
 */
package channels;

import kotlinx.coroutines.internal.a0_2;

public interface Channel extends SendChannel, FlowSource {
  final class ChannelDefaults {
    static final ChannelDefaults INSTANCE = new ChannelDefaults();

    private static final int defaultBuffer;

    static {
      // Computed once at class initialization by a0_2.b from the property name and the numbers 64,
      // 1 and 2147483646; ChannelFactory reads it for capacity -2 under SUSPEND.
      defaultBuffer = a0_2.b("kotlinx.coroutines.channels.defaultBuffer",
              64, 1, 2147483646);
    }

    private ChannelDefaults() {}

    public final int getDefaultBuffer() {
      return defaultBuffer;
    }
  }

  ChannelDefaults DEFAULT = ChannelDefaults.INSTANCE;
}
