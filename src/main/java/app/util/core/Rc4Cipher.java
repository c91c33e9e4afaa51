/*
 * Implements the RC4 stream cipher. createState runs the key schedule over a 256-entry S-box.
 * applyKeyStream XORs data in place with the keystream and saves its counters back into the state.
 * crypt builds a fresh state from a fixed built-in key on every call, so the same call both
 * encrypts and decrypts.
 */
package app.util.core;

public class Rc4Cipher {

	public static byte[] crypt(byte[] data) {
		if (data != null) {
			Rc4State state = Rc4Cipher.createState("QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK");
			if (state != null) {
				return Rc4Cipher.applyKeyStream(data, state);
			}
		}
		// Null input, or a key that fails to produce a state, yields null.
		return null;
	}

	public static Rc4State createState(String keyString) {
		if (keyString != null) {
			Rc4State state = new Rc4State();
			int keyLength = keyString.length();
			int stateLength = state.sBox.length; // 256
			for (int i = 0; i < stateLength; i++) {
				state.sBox[i] = i;
			}
			int algKey = 0;
			state.counter = 0;
			state.swapIndex = 0;
			try {
				for (int i = 0; i < stateLength; i++) {
					// i % keyLength cycles through the key characters. An empty key divides by
					// zero here, and the catch turns that into a null state.
					algKey = (algKey + (int) keyString.charAt(i % keyLength) + state.sBox[i]) % stateLength;
					int temp = state.sBox[i];
					state.sBox[i] = state.sBox[algKey];
					state.sBox[algKey] = temp;
				}
			} catch (Exception e) {
				return null;
			}

			return state;
		} else {
			return null;
		}
	}

	/**
	 * Overwrites and returns the given array. Because the S-box and counters advance, a second
	 * call with the same state continues the stream rather than repeating it.
	 */
	public static byte[] applyKeyStream(byte[] data, Rc4State state) {
		if (data != null && state != null) {
			int dataLength = data.length;
			int sBoxLength = state.sBox.length;
			int currentCounter = state.counter;
			int currentSwap = state.swapIndex;
			int counter = currentCounter;
			int swap = currentSwap;

			int temp;
			for (int i = 0; i < dataLength; i++) {
				counter = (counter + 1) % sBoxLength;
				swap = (state.sBox[counter] + swap) % sBoxLength;

				temp = state.sBox[counter];
				state.sBox[counter] = state.sBox[swap];
				state.sBox[swap] = temp;

				temp = (state.sBox[counter] + state.sBox[swap]) % sBoxLength;

				// Only the low 8 bits survive the cast, so negative data bytes still XOR
				// correctly.
				data[i] = (byte) (state.sBox[temp] ^ data[i]);
			}

			state.counter = counter;
			state.swapIndex = swap;

			return data;
		} else {
			return null;
		}
	}

	public static class Rc4State {
		public int counter;
		public int swapIndex;
		public int[] sBox = new int[256];
	}
}
