// Stand-in for the vendor WiFi camera SDK (not served by any registry): no stream is running on this client.
package com.lannotix.wificam.customer.exception;

public class IchStreamNotRunningException extends Exception {
}
