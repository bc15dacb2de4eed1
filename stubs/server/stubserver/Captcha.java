// Stand-in for the app's API server (and VPN server), written from the app's callers:
// the captcha image that RegisterFragment and ResetPasswordFragment decode from base64.
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Random;
import javax.imageio.ImageIO;

/** Draws a short random text on a PNG. */
final class Captcha {
  static {
    System.setProperty("java.awt.headless", "true");
  }

  /** No look-alikes (0/O, 1/I/L). */
  private static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
  private static final int WIDTH = 120, HEIGHT = 40;

  private Captcha() {}

  static String randomText(Random random, int length) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
    return sb.toString();
  }

  /** The text drawn on a noisy background, as base64 PNG bytes. */
  static String pngBase64(String text, Random random) {
    BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(new Color(244, 244, 238));
    g.fillRect(0, 0, WIDTH, HEIGHT);
    g.setStroke(new BasicStroke(1.2f));
    for (int i = 0; i < 8; i++) {
      g.setColor(new Color(150 + random.nextInt(90), 150 + random.nextInt(90), 150 + random.nextInt(90)));
      g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
    }
    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
    int step = (WIDTH - 16) / Math.max(1, text.length());
    for (int i = 0; i < text.length(); i++) {
      Graphics2D glyph = (Graphics2D) g.create();
      glyph.translate(10 + i * step, 30);
      glyph.rotate((random.nextDouble() - 0.5) * 0.5);
      glyph.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
      glyph.drawString(String.valueOf(text.charAt(i)), 0, 0);
      glyph.dispose();
    }
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", png);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return Base64.getEncoder().encodeToString(png.toByteArray());
  }
}
