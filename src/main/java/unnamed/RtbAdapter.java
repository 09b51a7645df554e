/*
 * Supplies a network's RTB config and a future bid token; the NONE factory returns null.
 */
package unnamed;

public interface RtbAdapter {
    RtbConfig getConfig();

    Future<Token> getToken();

    interface RtbFactory {
        RtbAdapter create(SdkContext context);
    }

    final RtbFactory NONE = new RtbFactory() {
        public RtbAdapter create(SdkContext context) {
            return null;
        }
    };
}
