package com.sun.java.swing.plaf.nimbus;

/**
 * Stands in for the Java 6 location of the Nimbus look and feel; since Java 7 it is
 * javax.swing.plaf.nimbus.NimbusLookAndFeel, which this is.
 */
public class NimbusLookAndFeel extends javax.swing.plaf.nimbus.NimbusLookAndFeel {
	private static final long serialVersionUID = 1L;
}
