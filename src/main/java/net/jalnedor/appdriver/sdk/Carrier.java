/*
 * Four carrier values declared as constants, with no behaviour attached.
 */
package net.jalnedor.appdriver.sdk;

enum Carrier {
	DOCOMO, SOFTBANK, AU, GOOGLE
}
