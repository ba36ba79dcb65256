// Stand-in for the vendor WiFi camera SDK (not served by any registry): the session is not prepared, was destroyed, or the camera restarted.
package com.lannotix.wificam.customer.exception;

public class IchInvalidSessionException extends Exception {
}
