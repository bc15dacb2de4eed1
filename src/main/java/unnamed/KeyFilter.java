/*
 * Mapper whose behaviour is selected by kind: kinds 0 and 1 return a Boolean telling whether a
 * Registration's descriptor key is absent from the owner's registered map, and any other kind
 * wraps a NodeSpec in a FactoryNode built with the owner.
 */
package unnamed;

public final class KeyFilter implements Mapper
{
    public final Object owner;
    public final int kind;

    public KeyFilter(final int kind, final Object owner)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(final Object value)
    {
        switch(this.kind)
        {
        case 0:
            final RegistrationTable observer = (RegistrationTable) this.owner;
            final Registration chr = (Registration) value;

            // getClass() throws NullPointerException on a null value before the map lookup.
            chr.getClass();
            return !observer.registered.containsKey(chr.descriptor.key);

        case 1:
            final RegistrationTable observer2 = (RegistrationTable) this.owner;
            final Registration chr2 = (Registration) value;

            chr2.getClass();
            return !observer2.registered.containsKey(chr2.descriptor.key);
        }

        // default
        final NodeFactory builder = (NodeFactory) this.owner;
        final NodeSpec spec = (NodeSpec) value;

        spec.getClass();
        return new FactoryNode(builder, spec);
    }
}
