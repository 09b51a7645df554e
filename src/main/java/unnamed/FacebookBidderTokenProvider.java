/*
 * Supplies the Facebook bidder token for real-time bidding as a lazily created, memoized future.
 * The first getToken starts a background thread that polls the SDK until it returns a non-empty
 * token, then resolves a promise on the context handler. If that future fails, the recovery clears
 * the memo so the next call starts over.
 */
package unnamed;

import by.saygames.med.async.Result;

import com.facebook.ads.BidderTokenProvider;

public class FacebookBidderTokenProvider implements RtbAdapter {
    private static final String tokenKey = "facebookBidderToken";

    static final RtbAdapter.RtbFactory factory = new RtbAdapter.RtbFactory() {
        @Override
        public RtbAdapter create(SdkContext context) {
            return new FacebookBidderTokenProvider(context);
        }
    };

    private final SdkContext context;
    private final RtbConfig config = new RtbConfig.RtbConfigBuilder(FacebookPluginRegistry.pluginConfig).build();
    private Future<Token> token = null;

    private FacebookBidderTokenProvider(SdkContext context) {
        this.context = context;
    }

    @Override
    public RtbConfig getConfig() {
        return config;
    }

    @Override
    public Future<Token> getToken() {
        // Every call after the first returns the same future until a failure resets it.
        if (token == null) {
            token = createTokenFuture();
        }
        return token;
    }

    private Future<Token> createTokenFuture() {
        final Promise<Token> tokenFuture = new Promise<Token>(context.handler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // retry until we have the token
                    for(;;) {
                        // This polls once a second with no limit on attempts; a null or empty
                        // token just means try again.
                        String bidderToken = BidderTokenProvider.getBidderToken(context.contextReference.getAppContext());
                        if (bidderToken != null && !bidderToken.isEmpty()) {
                            tokenFuture.resolve(new Token.JsonTokenImpl(tokenKey, bidderToken));
                            break;
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // An interrupted sleep or any SDK exception rejects the promise; if the
                    // rejection itself throws, both exceptions are logged.
                    try {
                        tokenFuture.reject(e);
                    } catch (Exception ee) {
                        context.log.logException(Network.Facebook, e, "FacebookRtb.newTokenFuture");
                        context.log.logException(Network.Facebook, ee, "FacebookRtb.newTokenFuture.reject");
                    }
                }
            }
        }, "AdSdk-FbBidderTokenResolver").start();

        return tokenFuture.getFuture().recover(new ExceptionRecovery<Exception, Token>(Exception.class) {
            @Override
            public Result<Token> recover(Exception error) {
                // Clearing the memo lets the next getToken retry, while propagate still passes the
                // original error to this caller.
                token = null;
                return propagate();
            }
        });
    }
}
