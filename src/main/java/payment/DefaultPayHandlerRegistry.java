/*
 * Fills the registry with the Alipay, WeChat and Google Play handlers, in that lookup order.
 */
package payment;

public class DefaultPayHandlerRegistry extends PayHandlerRegistry {
    @Override
    void registerHandlers() {
        register(new AlipayHandler());
        register(new WeChatPayHandler());
        register(new GooglePlayHandler());
    }
}
