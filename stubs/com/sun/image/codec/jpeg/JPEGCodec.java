package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for com.sun.image.codec.jpeg.JPEGCodec (gone since Java 7): the encoder writes the
 * image as JPEG to the stream with ImageIO.
 */
public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage bi) throws IOException {
				if (!ImageIO.write(bi, "jpg", dest)) {
					throw new IOException("no JPEG writer");
				}
			}
		};
	}
}
