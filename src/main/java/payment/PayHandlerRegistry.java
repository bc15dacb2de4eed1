/*
 * Holds payment handlers in registration order and returns the first one whose name or type
 * matches. Subclasses fill it in registerHandlers, which runs from the constructor.
 */
package payment;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

public abstract class PayHandlerRegistry {
    protected List handlers = new ArrayList();

    public PayHandlerRegistry() {
        // handlers is already set here, because field initializers run before the constructor
        // body.
        registerHandlers();
    }

    abstract void registerHandlers();

    protected void register(PayHandler handler) {
        this.handlers.add(handler);
    }

    public PayHandler findByType(int type) {
        for (int i = 0; i < this.handlers.size(); ++i) {
            PayHandler handler = (PayHandler) this.handlers.get(i);
            // With DefaultPayHandlerRegistry every handler returns -1, so findByType(-1) returns
            // the Alipay handler and any other value returns null.
            if (handler.getType() == type) {
                return handler;
            }
        }
        return null;
    }

    public PayHandler findByName(String name) {
        if (StringUtils.isNotEmpty(name)) {
            for (int i = 0; i < this.handlers.size(); ++i) {
                // Example: "app_wechat/extra" splits into two parts and is matched as
                // "app_wechat". A name with three parts is compared unchanged.
                String[] uriParts = name.split("/");
                if(uriParts.length == 2) {
                    name = uriParts[0];
                }

                PayHandler handler = (PayHandler) this.handlers.get(i);
                if (StringUtils.equals2(name, handler.name())) {
                    return handler;
                }
            }
        }
        return null;
    }
}
