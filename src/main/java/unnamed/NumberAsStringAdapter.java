/*
 * Writes a Number as a JSON string, so 42 goes out as "42", and writes a null value as JSON null.
 */
package unnamed;

import java.io.IOException;

public class NumberAsStringAdapter extends ValueAdapter
{
    @Override
    public final void write(final JsonOutput output, final Object value) throws IOException {
        final Number n = (Number) value;
        if (n == null) {
            output.writeNull();
            return;
        }
        output.writeString(n.toString());
    }
}
