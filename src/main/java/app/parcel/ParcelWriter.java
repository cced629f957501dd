/*
 * Writes typed fields into an Android Parcel, each behind a header int whose low 16 bits hold a
 * field id, so a reader can find or skip a field by its size. Fixed-size values pack their byte
 * length into the header's upper 16 bits. Variable-size values write a header with the upper bits
 * all set, then a placeholder length int, then the payload, and patchLength seeks back to fill in
 * the byte count. beginHeader and finishHeader wrap a whole object the same way under id 20293 and
 * must be called as a pair around its fields.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
  /**
   * Returns the payload start, which must be passed unchanged to finishHeader once every field is
   * written.
   */
  public static int beginHeader(Parcel parcel) {
    return writeHeaderPlaceholder(parcel, 20293);
  }

  public static void finishHeader(Parcel parcel, int header) {
    patchLength(parcel, header);
  }

  public static void writeBoolean(Parcel parcel, int id, boolean value) {
    // The header is id | (4 << 16); for example, id 3 gives 0x00040003. An id above 0xFFFF would
    // spill into the length bits.
    writeFixedHeader(parcel, id, 4);
    parcel.writeInt(value ? 1 : 0);
  }

  public static void writeBooleanObject(
      Parcel parcel, int id, Boolean value, boolean setNull) {
    if (value == null) {
      // With setNull false, a null value writes nothing and the field is absent; with setNull
      // true, a header of length 0 is written with no payload.
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      writeFixedHeader(parcel, id, 4);
      parcel.writeInt(value ? 1 : 0);
    }
  }

  public static void writeBundle(Parcel parcel, int id, Bundle value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      // A Bundle's byte size is not known ahead of time, so the length is back-filled after the
      // Bundle is written.
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeBundle(value);
      patchLength(parcel, header);
    }
  }

  public static void writeByteArray(Parcel parcel, int id, byte[] value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeByteArray(value);
      patchLength(parcel, header);
    }
  }

  public static void writeDouble(Parcel parcel, int id, double value) {
    // Doubles and longs take 8 bytes, so their headers carry length 8.
    writeFixedHeader(parcel, id, 8);
    parcel.writeDouble(value);
  }

  public static void writeDoubleObject(
      Parcel parcel, int id, Double value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      writeFixedHeader(parcel, id, 8);
      parcel.writeDouble(value);
    }
  }

  public static void writeFloat(Parcel parcel, int id, float value) {
    writeFixedHeader(parcel, id, 4);
    parcel.writeFloat(value);
  }

  public static void writeFloatObject(
      Parcel parcel, int id, Float value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      writeFixedHeader(parcel, id, 4);
      parcel.writeFloat(value);
    }
  }

  public static void writeIBinder(
      Parcel parcel, int id, IBinder value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeStrongBinder(value);
      patchLength(parcel, header);
    }
  }

  public static void writeInt(Parcel parcel, int id, int value) {
    writeFixedHeader(parcel, id, 4);
    parcel.writeInt(value);
  }

  public static void writeIntArray(Parcel parcel, int id, int[] value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeIntArray(value);
      patchLength(parcel, header);
    }
  }

  public static void writeLong(Parcel parcel, int id, long value) {
    writeFixedHeader(parcel, id, 8);
    parcel.writeLong(value);
  }

  public static void writeLongObject(Parcel parcel, int id, Long value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      writeFixedHeader(parcel, id, 8);
      parcel.writeLong(value);
    }
  }

  public static void writeParcelable(
      Parcel parcel, int id, Parcelable value, int flags, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      value.writeToParcel(parcel, flags);
      patchLength(parcel, header);
    }
  }

  public static void writeShort(Parcel parcel, int id, short value) {
    writeFixedHeader(parcel, id, 4);
    // A short is written as a full int, so the header length is 4, not 2.
    parcel.writeInt(value);
  }

  public static void writeString(Parcel parcel, int id, String value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeString(value);
      patchLength(parcel, header);
    }
  }

  public static void writeStringArray(
      Parcel parcel, int id, String[] value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeStringArray(value);
      patchLength(parcel, header);
    }
  }

  public static void writeStringList(
      Parcel parcel, int id, List<String> value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      parcel.writeStringList(value);
      patchLength(parcel, header);
    }
  }

  public static <T extends Parcelable> void writeParcelableArray(
      Parcel parcel, int id, T[] value, int flags, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      int count = value.length;
      // The element count comes first. Each null element is a single 0 int, and each other element
      // goes through writeNestedParcelable.
      parcel.writeInt(count);

      for (int i = 0; i < count; ++i) {
        T item = value[i];

        if (item == null) {
          parcel.writeInt(0);
        } else {
          writeNestedParcelable(parcel, item, flags);
        }
      }

      patchLength(parcel, header);
    }
  }

  public static <T extends Parcelable> void writeParcelableList(
      Parcel parcel, int id, List<T> value, boolean setNull) {
    if (value == null) {
      if (setNull) {
        writeFixedHeader(parcel, id, 0);
      }
    } else {
      int header = writeHeaderPlaceholder(parcel, id);
      int count = value.size();
      parcel.writeInt(count);

      for (int i = 0; i < count; ++i) {
        T item = value.get(i);

        if (item == null) {
          parcel.writeInt(0);
        } else {
          // Unlike the array writer, this always writes list elements with flags 0.
          writeNestedParcelable(parcel, item, 0);
        }
      }

      patchLength(parcel, header);
    }
  }

  private static int writeHeaderPlaceholder(Parcel parcel, int id) {
    // The upper 16 bits all set mark that the real length follows in the next int, which is
    // written as 0 for now.
    parcel.writeInt(0xFFFF0000 | id);
    parcel.writeInt(0);
    // This position is both where the payload starts and 4 bytes past the length slot, which
    // patchLength relies on.
    return parcel.dataPosition();
  }

  private static void patchLength(Parcel parcel, int header) {
    int position = parcel.dataPosition();
    // For example, header 108 and current position 140 write 32 into the slot at 104, then return
    // to 140 so later writes append.
    parcel.setDataPosition(header - 4);
    parcel.writeInt(position - header);
    parcel.setDataPosition(position);
  }

  private static void writeFixedHeader(Parcel parcel, int id, int length) {
    parcel.writeInt(id | (length << 16));
  }

  private static <T extends Parcelable> void writeNestedParcelable(
      Parcel parcel, T value, int flags) {
    // The int slot at this position is reserved before the payload and overwritten below with the
    // payload's byte count.
    int placeholderPosition = parcel.dataPosition();

    // Signify nonnull parcelable.
    parcel.writeInt(1);

    int startPosition = parcel.dataPosition();
    value.writeToParcel(parcel, flags);
    int endPosition = parcel.dataPosition();

    // Seeks back to the reserved slot, writes the size, then returns to the end; without that
    // return, the next write would overwrite the payload.
    parcel.setDataPosition(placeholderPosition);
    parcel.writeInt(endPosition - startPosition);
    parcel.setDataPosition(endPosition);
  }
}
