// Stand-in for the vendor WiFi camera SDK (not served by any registry): no frame is ready yet.
package com.lannotix.wificam.customer.exception;

public class IchTryAgainException extends Exception {
}
