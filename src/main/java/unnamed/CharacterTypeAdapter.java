/*
 * Writes a Character to the output as a one-character string, passing null through unchanged.
 */
package unnamed;

import java.io.IOException;

public class CharacterTypeAdapter extends ValueAdapter {
    @Override
    public final void write(JsonOutput writer, Object obj) throws IOException {
        Character ch = (Character) obj;
        writer.value(ch == null ? null : String.valueOf(ch));
    }
}
