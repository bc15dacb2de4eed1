/*
 * Writes a connection record into an encoder context as two named fields, network type and then
 * mobile subtype, through one shared instance.
 */
package unnamed;

import java.io.IOException;

public final class NetworkInfoEncoder implements ValueEncoder {
    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

    public static final FieldKey networkTypeDescriptor = FieldKey.of("networkType");
    public static final FieldKey mobileSubtypeDescriptor = FieldKey.of("mobileSubtype");

    @Override
    public final void encode(Object networkInfo, Object objectEncoderContext)
            throws IOException {
        // The casts expect a ConnectionInfoImpl and an EncoderContext; any other argument types
        // throw ClassCastException.
        ConnectionInfo networkInfo0 = (ConnectionInfo) networkInfo;
        EncoderContext encoderContext0 = (EncoderContext) objectEncoderContext;

        NetworkKind networkType = ((ConnectionInfoImpl) networkInfo0).networkType;
        encoderContext0.add(networkTypeDescriptor, networkType);
        MobileKind mobileSubtype = ((ConnectionInfoImpl) networkInfo0).mobileSubtype;
        encoderContext0.add(mobileSubtypeDescriptor, mobileSubtype);
    }
}
