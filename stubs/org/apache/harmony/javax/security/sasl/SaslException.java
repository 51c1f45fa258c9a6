// Stands in for the SASL exception of Apache Harmony (org.apache.harmony.javax.security.sasl) that the XMPP login catches.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {

	public SaslException() {
	}

	public SaslException(String detail) {
		super(detail);
	}

	public SaslException(String detail, Throwable cause) {
		super(detail, cause);
	}
}
