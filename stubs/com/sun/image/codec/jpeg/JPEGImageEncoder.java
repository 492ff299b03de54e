package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stands in for the JPEG encoder interface of the old com.sun.image.codec.jpeg package (gone since
 * Java 7); JPEGCodec makes the one that writes with ImageIO.
 */
public interface JPEGImageEncoder {

	void encode(BufferedImage bi) throws IOException;
}
