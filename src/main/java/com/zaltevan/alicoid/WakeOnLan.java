/*
 * Sends a Wake-on-LAN packet. The constructor finds a broadcast address on a local interface,
 * builds the packet from a MAC string and sends it once over UDP. Exceptions, including a bad MAC
 * or a missing broadcast address, are caught and printed inside the constructor.
 */
package com.zaltevan.alicoid;

import android.annotation.SuppressLint;
import android.os.Build;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressLint({"NewApi", "NewApi"})
public final class WakeOnLan {
	
	// builds the "magic packet" for the given MAC address and sends it
	// to the broadcast address

	public WakeOnLan(final String macStr) {
		try {
			String ip = findBroadcastAddress();
			if (ip == null) {
				// a null host would resolve to the loopback address
				throw new SocketException("No broadcast address.");
			}
			final byte[] macBytes = parseMacAddress(macStr);
			// Holds six 0xff bytes followed by sixteen copies of the MAC: 6 + 16 * 6 = 102 bytes.
			final byte[] bytes = new byte[6 + 16 * macBytes.length];
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}
			// Copies start at offsets 6, 12, ... 96, so the sixteen copies fill the array exactly.
			for (int i = 6; i < bytes.length; i += macBytes.length) {
				System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
			}

			final InetAddress address = InetAddress.getByName(ip);
			final DatagramPacket packet = new DatagramPacket(bytes,
					bytes.length, address, 9);
			final DatagramSocket socket = new DatagramSocket();
			try {
				socket.send(packet);
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] parseMacAddress(final String macStr) {
		final byte[] bytes = new byte[6];
		// Accepts colon or dash separators; "00-1A-2B-3C-4D-5E" splits into six parts, and "1A"
		// parses to 26.
		final String[] hex = macStr.split("(\\:|\\-)");
		if (hex.length != 6) {
			throw new IllegalArgumentException("Invalid MAC address.");
		}
		try {
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) Integer.parseInt(hex[i], 16);
			}
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Invalid hex digit in MAC address.");
		}
		return bytes;
	}

	private static String findBroadcastAddress() throws SocketException {
		// Sets the JVM property to prefer the IPv4 stack before the interfaces are enumerated.
		System.setProperty("java.net.preferIPv4Stack", "true");
		Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
		while (niEnum.hasMoreElements()) {
			NetworkInterface ni = niEnum.nextElement();
			if (AlicoidApplication.sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
				if (ni.getName().equals("lo"))
					continue;
				Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress ia = enumIpAddr.nextElement();
					if (!ia.isLoopbackAddress()) {
						// set the broadcast address to
						// xxx.xxx.xxx.255, instead
						// of getting with ni.getInterfaceAddresses() because
						// the
						// method is not supported in android below api 9.
						String ipString = ia.getHostAddress();
						String broadCast = ipString.substring(0,
								ipString.lastIndexOf(".") + 1)
								+ "255";
						return broadCast;
					}
				}
			} else {
				// Skips loopback and down interfaces; the first interface address that has a
				// broadcast address is returned.
				if (ni.isLoopback() || !ni.isUp())
					continue;
				for (InterfaceAddress iaddr : ni.getInterfaceAddresses()) {
					if (iaddr.getBroadcast() == null)
						continue;
					return iaddr.getBroadcast().toString().substring(1);
				}
			}
		}

		// Returned when no interface yields an address; the constructor then throws a
		// SocketException and catches it itself.
		return null;
	}

}
