/*
 * Immutable value holding an endpoint byte array, a scan time in milliseconds and a secret byte
 * array. equals, hashCode and toString together let instances be compared, put in hash-based
 * collections and logged. The arrays are stored as passed in.
 */
package unnamed;

import java.util.Arrays;

import java.util.Objects;

public final class DiscoveredLan {
	public final byte[] endpoint;
	public final long scanMs;
	public final byte[] secret;

	public DiscoveredLan(byte[] endpoint, long scanMs, byte[] secret) {
		this.endpoint = endpoint;
		this.scanMs = scanMs;
		this.secret = secret;
	}

	public final boolean equals(Object o) { // 重写
		if (this == o) {
			return true;
		} else if (!(o instanceof DiscoveredLan)) {
			return false;
		} else {
			DiscoveredLan discoveredLan = (DiscoveredLan)o;
			byte[] ownEndpoint = endpoint;
			byte[] otherEndpoint = discoveredLan.endpoint;
			// Fields are checked in the order endpoint, scanMs, secret, and the first mismatch
			// returns false.
			if (!Objects.equals(ownEndpoint, otherEndpoint)) {
				return false;
			} else if (scanMs != discoveredLan.scanMs) {
				return false;
			} else if (!Objects.equals(secret, discoveredLan.secret)) {
				return false;
			} else {
				return true;
			}
		}
	}

	public final int hashCode() {  // 重写
		int result;
		byte[] endpointBytes = endpoint;
		// 数组是否为空
		result = endpointBytes == null ? 0 : Arrays.hashCode(endpointBytes);
		// Combines fields with a multiplier of 31. For example, a null endpoint, scanMs 5 and a
		// null secret give 0, then 0*31+5=5, then 5*31+0=155.
		result = result * 31 + Long.hashCode(scanMs);
		result = result * 31 + Arrays.hashCode(secret);
		return result;
	}

	public final String toString() {  // 重写
		// Arrays.toString prints the array contents, or "null" for a null array.
		String endpointText = Arrays.toString(endpoint);
		String secretText = Arrays.toString(secret);
		return "DiscoveredLan(endpoint=" + endpointText + ", scanMs=" + scanMs + ", secret=" + secretText + ")";
	}
}
