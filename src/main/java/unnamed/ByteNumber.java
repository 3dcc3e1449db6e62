/*
 * Wraps a zero-terminated byte array that setBytes builds by copying a range of source bytes
 * through SplashCanvas and then appending a zero. Every constructor and add route through it, and
 * equals compares content up to each array's SplashCanvas.stringLength.
 */
package unnamed;

public final class ByteNumber {
  public byte[] bytes;

  public void setBytes(byte[] aBytes, int start, int length) {
    bytes = null;
    // One extra slot is reserved so the terminating zero always fits, even when length is zero.
    bytes = new byte[length + 1];
    SplashCanvas.copyString(bytes, aBytes, 0, start, length);
    bytes[bytes.length - 1] = 0;
  }

  public ByteNumber() {
    setBytes(new byte[]{0}, 0, 0);
  }

  public ByteNumber(int number) {
    byte[] buffer = new byte[16];
    int index = SplashCanvas.formatInt(buffer, number);
    // formatInt's return is used as the start index, so the 16 minus index bytes from there to the
    // buffer's end are kept.
    setBytes(buffer, index, 16 - index);
  }

  public ByteNumber(byte[] aBytes) {
    setBytes(aBytes, 0, SplashCanvas.stringLength(aBytes));
  }

  public ByteNumber(ByteNumber aByteNumber) {
    setBytes(aByteNumber.bytes, 0, SplashCanvas.stringLength(aByteNumber.bytes));
  }

  /** Returns a new value holding this value's bytes followed by the argument's bytes. **/
  public ByteNumber add(ByteNumber aByteNumber) {
    ByteNumber result = new ByteNumber(bytes);
    int resultLength = SplashCanvas.stringLength(result.bytes);
    int numberLength = SplashCanvas.stringLength(aByteNumber.bytes);
    if (resultLength + numberLength + 1 > result.bytes.length) {
      byte[] tempBytes = result.bytes;
      // Grows to the needed size rounded up past a multiple of eight, e.g. 5+6+1=12 gives
      // ((12>>3)+1)<<3 = 16.
      result.bytes = new byte[(resultLength + numberLength + 1 >> 3) + 1 << 3];
      // copy up to and including the terminating zero
      int i = 0;
      while ((result.bytes[i] = tempBytes[i]) != 0)
        ++i;
    }
    // Copying numberLength + 1 bytes also carries over the argument's terminating zero.
    SplashCanvas.copyString(result.bytes, aByteNumber.bytes, SplashCanvas.stringLength(result.bytes), 0, numberLength + 1);
    return result;
  }

  public boolean equals(Object object) {
    if (object instanceof ByteNumber) {
      ByteNumber aByteNumber = (ByteNumber) object;
      int length = SplashCanvas.stringLength(bytes);
      if (SplashCanvas.stringLength(aByteNumber.bytes) != length) return false;
      for (int i=0; i < length; ++i)
        if (bytes[i] != aByteNumber.bytes[i]) return false;
      return true;
    }
    // Objects of other types, and null, fail instanceof and are never equal.
    return false;
  }
}
