// Stand-in for the vendor WiFi camera SDK (not served by any registry): the link to the camera broke.
package com.lannotix.wificam.customer.exception;

public class IchSocketException extends Exception {
}
