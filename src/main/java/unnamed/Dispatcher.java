package unnamed;

public final class Dispatcher {
  public SplashCanvas index;

  public Dispatcher(int id) {
    // Only id 2 assigns index; every other id leaves it null.
    switch (id) {
      case 0: new Slot(); new Slot(); new Slot(); new Slot(); break;
      case 1: break;
      case 2: {
        ByteNumber empty = new ByteNumber();
        // the name is only built when the stored values match
        ByteNumber name;
        if (SplashCanvas.checksum != SplashCanvas.hashString(SplashCanvas.values[5]) - SplashCanvas.elapsed) {
          name = null;
        } else {
          byte[] nameBytes = "simsbowling".getBytes();
          name = new ByteNumber();
          // setBytes appends the terminating zero after the copied name.
          name.setBytes(nameBytes, 0, nameBytes.length);
        }
        index = new SplashCanvas(empty.add(name), 19);
        break;
      }
      case 3: break;
      case 4: new Slot(); break;
      case 5: break;
    }
  }
}
