/*
 * Shows a full-screen splash image for a fixed time, then resets the selector's static state and
 * starts it. At construction it decrypts an embedded byte table: the SHA-1 of a salt and a 16-byte
 * key seeds an RC4 keystream, and the decrypted body is checked against a trailing SHA-1. The
 * first 80 bytes of the body become twenty decimal strings in values, and the rest is decoded as
 * the logo; each splash frame then passes one of those strings through unscramble. The type-19
 * constructor and isValid compare a hash of one of those strings, less elapsed, with stored
 * constants. The other constructor reads resource files split into numbered chunks: it opens chunk
 * 0 and reads a size header, and readByte, readInt, readFully and seek cross chunk boundaries by
 * closing the stream and opening the next chunk.
 */
package unnamed;

import com.fenrotor.GameEntry;
import com.fenrotor.MenuCanvas;
import com.fenrotor.Selector;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas implements Runnable {
   /**
    * Mode switch: 9 reads from buffer in memory, 19 builds the offsets table, and any other value
    * streams from chunked resources.
    */
   private byte type;
   /**
    * In stream mode this is a four-byte scratch array shared by readByte and readInt; in mode 9
    * those methods read the data straight from it.
    */
   private byte[] buffer;
   private InputStream stream;
   /**
    * Chunk whose stream is open; readByte and readFully increment it when the current chunk runs
    * out, and seek sets it directly.
    */
   private int chunkIndex;
   /**
    * Bytes in the open chunk, set by openChunk from chunkSize and dataSize once the header is
    * known.
    */
   private int chunkLength;
   /**
    * Reader over the same name, used only while the type-19 constructor reads the offset table.
    */
   private SplashCanvas indexReader;
   /**
    * Has one slot more than the entry count; the loop that fills it leaves the last slot zero.
    */
   private int[] offsets;
   /**
    * Bytes already consumed in the open chunk; compared with chunkLength to detect the chunk's
    * end.
    */
   private int chunkPosition;
   /**
    * Base resource name; openChunk appends the chunk index to it.
    */
   private ByteNumber name;
   /**
    * Total file length in stream mode, but the read cursor into buffer in mode 9.
    */
   private int dataSize;
   /**
    * Length of every full chunk; while it is zero, openChunk leaves chunkLength as the caller set
    * it.
    */
   private int chunkSize;
   /**
    * Filled by initAssets with decimal strings and rewritten one entry per frame by paint.
    */
   public static String[] values = new String[20];
   /**
    * Holds the encrypted table until initAssets swaps in the decrypted bytes and then drops them.
    */
   private static byte[] data = new byte[519];
   /**
    * Number of values entries paint has passed through unscramble; it stops at 20.
    */
   private int decodedCount = 0;
   /**
    * With frameTime 64 and duration 2048, the splash lasts 2048 / 64 = 32 counted frames.
    */
   private int frameTime;
   private long duration;
   /**
    * Public and static, and subtracted in the hash comparisons, so their result depends on how far
    * the splash has run.
    */
   public static long elapsed;
   private static MIDlet midlet;
   private Image logo;
   /**
    * Must equal the first byte of the encrypted table for decryption to proceed.
    */
   private byte version = 2;
   /**
    * RC4 permutation, with rc4I and rc4J as its two counters carried between calls.
    */
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   /**
    * SHA-1 chaining values h0 to h4, set by resetDigest and updated by processBlock.
    */
   private int h0;
   private int h1;
   private int h2;
   private int h3;
   private int h4;
   /**
    * Bits hashed in whole blocks; finishDigest adds the bits still buffered in block.
    */
   private long bitCount;
   /**
    * Bytes waiting in block, always between 0 and 63 between calls.
    */
   private int blockLength;
   private byte[] block;
   /**
    * Message schedule of 80 words reused by every processBlock call.
    */
   private int[] words;
   /**
    * Stays zero until run finishes; paint draws only while it is zero, and openResource returns
    * null until it is at least one.
    */
   private static int launchCount = 0;
   static long checksum = -380046988L;
   /**
    * Compared by isValid against the hash of values[7] minus elapsed.
    */
   private static long validCheck = 440077889L;
   /**
    * The offset index is built only when the hash of values[11] minus elapsed equals this.
    */
   private static long indexCheck = 815846602L;
   public static long sharedChecksum = 163930757L;

   static {
      // Fills the encrypted table one byte at a time; its layout is described at
      // loadEncryptedData.
      data[0] = 2;
      data[1] = 16;
      data[2] = -76;
      data[3] = 32;
      data[4] = -13;
      data[5] = -95;
      data[6] = -91;
      data[7] = 56;
      data[8] = 102;
      data[9] = 110;
      data[10] = -128;
      data[11] = 95;
      data[12] = -97;
      data[13] = 20;
      data[14] = 104;
      data[15] = 55;
      data[16] = 75;
      data[17] = -59;
      data[18] = -116;
      data[19] = -79;
      data[20] = 17;
      data[21] = 60;
      data[22] = 40;
      data[23] = -10;
      data[24] = -126;
      data[25] = -127;
      data[26] = 69;
      data[27] = -13;
      data[28] = 45;
      data[29] = -19;
      data[30] = 57;
      data[31] = 35;
      data[32] = 32;
      data[33] = -84;
      data[34] = -22;
      data[35] = -24;
      data[36] = 101;
      data[37] = 9;
      data[38] = -36;
      data[39] = -118;
      data[40] = -61;
      data[41] = -127;
      data[42] = 111;
      data[43] = 89;
      data[44] = 99;
      data[45] = -22;
      data[46] = -82;
      data[47] = -121;
      data[48] = -97;
      data[49] = 102;
      data[50] = 116;
      data[51] = 61;
      data[52] = -78;
      data[53] = 72;
      data[54] = 13;
      data[55] = -99;
      data[56] = -115;
      data[57] = 108;
      data[58] = 21;
      data[59] = -115;
      data[60] = -4;
      data[61] = 116;
      data[62] = 27;
      data[63] = 23;
      data[64] = -111;
      data[65] = -82;
      data[66] = -14;
      data[67] = -31;
      data[68] = 7;
      data[69] = -22;
      data[70] = -32;
      data[71] = -20;
      data[72] = -34;
      data[73] = -106;
      data[74] = -107;
      data[75] = 15;
      data[76] = -15;
      data[77] = -30;
      data[78] = -91;
      data[79] = -5;
      data[80] = -22;
      data[81] = 74;
      data[82] = 81;
      data[83] = -125;
      data[84] = -68;
      data[85] = -122;
      data[86] = -4;
      data[87] = -120;
      data[88] = 28;
      data[89] = -47;
      data[90] = -78;
      data[91] = -13;
      data[92] = 30;
      data[93] = 18;
      data[94] = -91;
      data[95] = -24;
      data[96] = -63;
      data[97] = -35;
      data[98] = 66;
      data[99] = 127;
      data[100] = -83;
      data[101] = -34;
      data[102] = -101;
      data[103] = 47;
      data[104] = -76;
      data[105] = 95;
      data[106] = 98;
      data[107] = -114;
      data[108] = 73;
      data[109] = 127;
      data[110] = 15;
      data[111] = -27;
      data[112] = -18;
      data[113] = -34;
      data[114] = 43;
      data[115] = -98;
      data[116] = 40;
      data[117] = 6;
      data[118] = 68;
      data[119] = 79;
      data[120] = -44;
      data[121] = -41;
      data[122] = 28;
      data[123] = -99;
      data[124] = 89;
      data[125] = 71;
      data[126] = -113;
      data[127] = -44;
      data[128] = 95;
      data[129] = 56;
      data[130] = 79;
      data[131] = -2;
      data[132] = 20;
      data[133] = 73;
      data[134] = -117;
      data[135] = -90;
      data[136] = -99;
      data[137] = 57;
      data[138] = 111;
      data[139] = -113;
      data[140] = 91;
      data[141] = -81;
      data[142] = 67;
      data[143] = 108;
      data[144] = 33;
      data[145] = -41;
      data[146] = -25;
      data[147] = 14;
      data[148] = -14;
      data[149] = -38;
      data[150] = -13;
      data[151] = 64;
      data[152] = -93;
      data[153] = -7;
      data[154] = 113;
      data[155] = 39;
      data[156] = -100;
      data[157] = 88;
      data[158] = -30;
      data[159] = 39;
      data[160] = -14;
      data[161] = -59;
      data[162] = 118;
      data[163] = 0;
      data[164] = 123;
      data[165] = -30;
      data[166] = -78;
      data[167] = 27;
      data[168] = -61;
      data[169] = -54;
      data[170] = 32;
      data[171] = -89;
      data[172] = -46;
      data[173] = 87;
      data[174] = 104;
      data[175] = 96;
      data[176] = 21;
      data[177] = 108;
      data[178] = 43;
      data[179] = 89;
      data[180] = -94;
      data[181] = 4;
      data[182] = 72;
      data[183] = 22;
      data[184] = 120;
      data[185] = -37;
      data[186] = -66;
      data[187] = 50;
      data[188] = 75;
      data[189] = 24;
      data[190] = -7;
      data[191] = 95;
      data[192] = 22;
      data[193] = 119;
      data[194] = 95;
      data[195] = -27;
      data[196] = -58;
      data[197] = -52;
      data[198] = -37;
      data[199] = 117;
      data[200] = 107;
      data[201] = -73;
      data[202] = 20;
      data[203] = 50;
      data[204] = -57;
      data[205] = 32;
      data[206] = 8;
      data[207] = -125;
      data[208] = 72;
      data[209] = 123;
      data[210] = 126;
      data[211] = -36;
      data[212] = -101;
      data[213] = 8;
      data[214] = 1;
      data[215] = 4;
      data[216] = 9;
      data[217] = 31;
      data[218] = 4;
      data[219] = 122;
      data[220] = -108;
      data[221] = 81;
      data[222] = 117;
      data[223] = -90;
      data[224] = 11;
      data[225] = -82;
      data[226] = 121;
      data[227] = 102;
      data[228] = -67;
      data[229] = 56;
      data[230] = -57;
      data[231] = 110;
      data[232] = -117;
      data[233] = 104;
      data[234] = 38;
      data[235] = 37;
      data[236] = 104;
      data[237] = 60;
      data[238] = 21;
      data[239] = 69;
      data[240] = 53;
      data[241] = 43;
      data[242] = -93;
      data[243] = -20;
      data[244] = -98;
      data[245] = -101;
      data[246] = 64;
      data[247] = -94;
      data[248] = 123;
      data[249] = -32;
      data[250] = 24;
      data[251] = -90;
      data[252] = -92;
      data[253] = 126;
      data[254] = 72;
      data[255] = 101;
      data[256] = -16;
      data[257] = 86;
      data[258] = 100;
      data[259] = 13;
      data[260] = 112;
      data[261] = 94;
      data[262] = 93;
      data[263] = 102;
      data[264] = 127;
      data[265] = 23;
      data[266] = -87;
      data[267] = 41;
      data[268] = -81;
      data[269] = 19;
      data[270] = -96;
      data[271] = -110;
      data[272] = -84;
      data[273] = -57;
      data[274] = -83;
      data[275] = -31;
      data[276] = -95;
      data[277] = 110;
      data[278] = 107;
      data[279] = -42;
      data[280] = -71;
      data[281] = 90;
      data[282] = -20;
      data[283] = -91;
      data[284] = -78;
      data[285] = -108;
      data[286] = 49;
      data[287] = -28;
      data[288] = -97;
      data[289] = -106;
      data[290] = 46;
      data[291] = 20;
      data[292] = 35;
      data[293] = 91;
      data[294] = 36;
      data[295] = -125;
      data[296] = -57;
      data[297] = 88;
      data[298] = 78;
      data[299] = -72;
      data[300] = -18;
      data[301] = -7;
      data[302] = 32;
      data[303] = -26;
      data[304] = -84;
      data[305] = -74;
      data[306] = -40;
      data[307] = 118;
      data[308] = 41;
      data[309] = -12;
      data[310] = 0;
      data[311] = 81;
      data[312] = -123;
      data[313] = 64;
      data[314] = -63;
      data[315] = -83;
      data[316] = 46;
      data[317] = 38;
      data[318] = -46;
      data[319] = 120;
      data[320] = -1;
      data[321] = 126;
      data[322] = 17;
      data[323] = -67;
      data[324] = -43;
      data[325] = -78;
      data[326] = -128;
      data[327] = 54;
      data[328] = 48;
      data[329] = 63;
      data[330] = -48;
      data[331] = 126;
      data[332] = -97;
      data[333] = 93;
      data[334] = -119;
      data[335] = -43;
      data[336] = 76;
      data[337] = -57;
      data[338] = -58;
      data[339] = 42;
      data[340] = -29;
      data[341] = -58;
      data[342] = 12;
      data[343] = -103;
      data[344] = -94;
      data[345] = 27;
      data[346] = 104;
      data[347] = 117;
      data[348] = -56;
      data[349] = 92;
      data[350] = -32;
      data[351] = 68;
      data[352] = 62;
      data[353] = 85;
      data[354] = 73;
      data[355] = -29;
      data[356] = -36;
      data[357] = 67;
      data[358] = -1;
      data[359] = 57;
      data[360] = -73;
      data[361] = -109;
      data[362] = -89;
      data[363] = 22;
      data[364] = 77;
      data[365] = 53;
      data[366] = 58;
      data[367] = -106;
      data[368] = -3;
      data[369] = -20;
      data[370] = 9;
      data[371] = -45;
      data[372] = -84;
      data[373] = 13;
      data[374] = -88;
      data[375] = -104;
      data[376] = -15;
      data[377] = -106;
      data[378] = -31;
      data[379] = -77;
      data[380] = 61;
      data[381] = -85;
      data[382] = -80;
      data[383] = -75;
      data[384] = 43;
      data[385] = 88;
      data[386] = -85;
      data[387] = -55;
      data[388] = -24;
      data[389] = 114;
      data[390] = -45;
      data[391] = 24;
      data[392] = 14;
      data[393] = 11;
      data[394] = -65;
      data[395] = -34;
      data[396] = 111;
      data[397] = -116;
      data[398] = -65;
      data[399] = -37;
      data[400] = -77;
      data[401] = 114;
      data[402] = 96;
      data[403] = 107;
      data[404] = -108;
      data[405] = 96;
      data[406] = -6;
      data[407] = -109;
      data[408] = 29;
      data[409] = -10;
      data[410] = -81;
      data[411] = -35;
      data[412] = -89;
      data[413] = -17;
      data[414] = 100;
      data[415] = -112;
      data[416] = 1;
      data[417] = 125;
      data[418] = 121;
      data[419] = 25;
      data[420] = -89;
      data[421] = 94;
      data[422] = 66;
      data[423] = -117;
      data[424] = 98;
      data[425] = -35;
      data[426] = 48;
      data[427] = 73;
      data[428] = -103;
      data[429] = -93;
      data[430] = -11;
      data[431] = -40;
      data[432] = -70;
      data[433] = -59;
      data[434] = -5;
      data[435] = 49;
      data[436] = -29;
      data[437] = -13;
      data[438] = -94;
      data[439] = -9;
      data[440] = 56;
      data[441] = -5;
      data[442] = 97;
      data[443] = -107;
      data[444] = -114;
      data[445] = 8;
      data[446] = 91;
      data[447] = 111;
      data[448] = 28;
      data[449] = -66;
      data[450] = -16;
      data[451] = -58;
      data[452] = -30;
      data[453] = 120;
      data[454] = 62;
      data[455] = -100;
      data[456] = -25;
      data[457] = 93;
      data[458] = 8;
      data[459] = 26;
      data[460] = 121;
      data[461] = 97;
      data[462] = -97;
      data[463] = 87;
      data[464] = 94;
      data[465] = -92;
      data[466] = 7;
      data[467] = -49;
      data[468] = 123;
      data[469] = 66;
      data[470] = 27;
      data[471] = 123;
      data[472] = -120;
      data[473] = -15;
      data[474] = 99;
      data[475] = -9;
      data[476] = 8;
      data[477] = 20;
      data[478] = 8;
      data[479] = -48;
      data[480] = -57;
      data[481] = -61;
      data[482] = -15;
      data[483] = -107;
      data[484] = -72;
      data[485] = 25;
      data[486] = 115;
      data[487] = 23;
      data[488] = 95;
      data[489] = 44;
      data[490] = 111;
      data[491] = 70;
      data[492] = 89;
      data[493] = -119;
      data[494] = -30;
      data[495] = -105;
      data[496] = 36;
      data[497] = -104;
      data[498] = -116;
      data[499] = 59;
      data[500] = 51;
      data[501] = -128;
      data[502] = 52;
      data[503] = -43;
      data[504] = 41;
      data[505] = -52;
      data[506] = 86;
      data[507] = -47;
      data[508] = -5;
      data[509] = 47;
      data[510] = 60;
      data[511] = -109;
      data[512] = -11;
      data[513] = 9;
      data[514] = -119;
      data[515] = 69;
      data[516] = 76;
      data[517] = 126;
      data[518] = -39;
   }

   /**
    * Counts the bytes before the first zero, so the array must contain a zero or the scan runs
    * past its end and throws.
    */
   public static int stringLength(byte[] text) {
      int length = 0;

      while (text[length] != 0) {
         length++;
      }

      return length;
   }

   /**
    * Copies at most count bytes and stops right after copying a zero, so a terminator is included
    * only when it falls within count.
    */
   public static void copyString(byte[] target, byte[] source, int targetOffset, int sourceOffset, int count) {
      for (int i = 0; i < count; i++) {
         target[targetOffset + i] = source[sourceOffset + i];
         if (source[sourceOffset + i] == 0) {
            break;
         }
      }
   }

   // Writes the decimal digits right-aligned ending at index 15 and returns the start index
   public static int formatInt(byte[] target, int value) {
      // The target needs at least 16 bytes. For -42 it writes 0 at 15, '2' at 14, '4' at 13 and
      // '-' at 12, and returns 12.
      boolean negative = false;
      if (value < 0) {
         negative = true;
         value = -value;
      }

      int position = 15;
      target[15] = 0;

      do {
         position--;
         // 48 is the character code of '0', so this stores the lowest remaining decimal digit.
         target[position] = (byte)(48 + value % 10);
      } while ((value /= 10) != 0);

      if (negative) {
         position--;
         target[position] = 45;
      }

      return position;
   }

   // Opens the resource that holds the given chunk of the current file
   private void openChunk(int index) {
      // Full chunks get chunkSize and the last gets the remainder: with dataSize 10000 and size
      // 4096, fullChunks is 2, so chunks 0 and 1 hold 4096 bytes and chunk 2 holds 1808.
      int size;
      if ((size = this.chunkSize) > 0) {
         int fullChunks = this.dataSize / size;
         int length;
         if (index < fullChunks) {
            length = size;
         } else {
            length = this.dataSize - fullChunks * size;
         }

         this.chunkLength = length;
      }

      // Each newly opened chunk is read from its first byte.
      this.chunkPosition = 0;
      ByteNumber chunkName = this.name.add(new ByteNumber(index));
      // The name bytes up to their zero terminator are widened to chars one by one, with the & 255
      // keeping high bytes positive.
      char[] chars = new char[stringLength(chunkName.bytes)];

      for (int i = 0; i < stringLength(chunkName.bytes); i++) {
         chars[i] = (char)(chunkName.bytes[i] & 255);
      }

      String path;
      if ((path = new String(chars)).startsWith("/")) {
         path = path.substring(1);
      }

      // Resource names take the form /res<currentIndex + 1>_<name and chunk index>, with the
      // leading slash of the name dropped.
      String resource = new StringBuffer().append("/res").append(Selector.currentIndex + 1).append("_").append(path).toString();
      // getResourceAsStream gives null for a missing resource, which leaves stream null.
      this.stream = Selector.instance.getClass().getResourceAsStream(resource);
   }

   private void closeStream() {
      // Close errors are printed and ignored, and the field is cleared either way.
      try {
         this.stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.stream = null;
   }

   // Reads length bytes into target from offset, moving on to the next chunk when needed
   private int readFully(byte[] target, int offset, int length) {
      // remaining counts down from length, so offset + length - remaining is where the next copied
      // byte goes.
      int remaining = length;

      int count;
      do {
         int available;
         // At the end of a chunk the next one is opened, and its whole length becomes available.
         if ((available = this.chunkLength - this.chunkPosition) <= 0) {
            this.closeStream();
            this.chunkIndex++;
            this.openChunk(this.chunkIndex);
            available = this.chunkLength;
         }

         // Each pass takes at most what is left of the current chunk: a 4-byte read with 2 bytes
         // left takes 2 here and 2 from the next chunk.
         int step = available;
         if (remaining < available) {
            step = remaining;
         }

         count = step;

         try {
            int read = 0;

            // Repeats the read until count bytes have arrived, since one stream read may return
            // fewer.
            while ((read += this.stream.read(target, offset + length - remaining + read, count - read)) != count) {
               if (read < 0) {
                  throw new IOException();
               }
            }
         } catch (IOException e) {
         }

         this.chunkPosition += count;
      } while ((remaining -= count) > 0);

      // Returns length in every case; read failures are not reported to the caller.
      return length;
   }

   public SplashCanvas(ByteNumber fileName, int type) {
      this.type = (byte)type;
      // Type 19 only builds the offset table from the named file; every other type opens that
      // file's first chunk and reads its header.
      if (type == 19) {
         this.offsets = null;
         this.name = new ByteNumber(fileName);
         // Unless the hash of values[11] minus elapsed equals indexCheck, offsets stays null.
         if (indexCheck == hashString(values[11]) - elapsed && this.indexReader == null) {
            // Type 34 takes the streaming branch, which wraps the given name in a slash and a dot
            // and reads its chunk header.
            this.indexReader = new SplashCanvas(this.name, 34);
            // The nested constructor's seek(0) reopened chunk 0 at its start, so these two reads
            // step past the 8-byte header again.
            this.indexReader.readInt();
            this.indexReader.readInt();
            // Entry count: up to three bytes, the low bit of each marks that another byte follows
            byte first = this.indexReader.readByte();
            int count = (first & 0xff) >> 1;
            if ((first & 1) != 0) {
               byte second = this.indexReader.readByte();
               // For first byte 11 and second byte 4: 11 >> 1 gives 5 with the continuation bit
               // set, then (4 << 6) & ~0x7f is 256, and 256 | 5 gives 261 entries.
               count = (second & 0xff) << 6 & ~0x7f | count & 0x7f;
               if ((second & 1) != 0) {
                  count = (this.indexReader.readByte() & 0xff) << 13 & ~0x3fff | count & 0x3fff;
               }
            }

            // The cast keeps only the low 16 bits of the decoded count.
            short entries = (short)count;
            this.offsets = new int[entries + 1];

            for (int i = 0; i < entries; i++) {
               this.offsets[i] = this.indexReader.readInt();
            }
            // The index reader is only needed for this table, so its stream is closed here.
            this.indexReader.closeStream();
         }
      } else {
         this.buffer = new byte[4];
         this.name = new ByteNumber();
         ByteNumber path;
         // Builds '/' + fileName + '.' as the base name, copying the bytes up to the zero
         // terminator.
         this.name.setBytes((path = wrapByte((byte)47).add(fileName).add(wrapByte((byte)46))).bytes, 0, stringLength(path.bytes));
         this.openChunk(0);
         // If the first chunk is missing, all sizes stay zero and no header is read.
         if (this.stream != null) {
            // These temporary sizes let the two header ints be read from chunk 0 without moving to
            // another chunk.
            this.dataSize = 4096;
            this.chunkLength = this.dataSize;
            // Header: chunk size followed by total size
            int firstChunk = this.readInt();
            int total = this.readInt();
            this.chunkPosition += 8;
            // A zero chunk size, or one larger than the total, makes the whole file one chunk: a
            // header of 0 and 500 gives chunkSize 500.
            if (firstChunk == 0 || total < firstChunk) {
               firstChunk = total;
            }

            this.chunkLength = firstChunk;
            this.dataSize = total;
            this.chunkSize = firstChunk;
            // chunkPosition is past zero here, so seek reopens chunk 0 and leaves the stream at
            // its first byte.
            this.seek(0);
         }
      }
   }

   private byte readByte() {
      // In memory mode the buffer holds the data and dataSize serves as the read cursor
      if (this.type == 9) {
         return this.buffer[this.dataSize++];
      }

      // When the current chunk is used up, the next one is opened before reading.
      if (this.chunkPosition >= this.chunkLength) {
         this.closeStream();
         this.chunkIndex++;
         this.openChunk(this.chunkIndex);
      }

      // Uses buffer[0] as a one-byte scratch, overwriting whatever readInt left there.
      byte[] single = this.buffer;

      try {
         int read;
         // A read of zero bytes is retried; only a negative result raises an exception, and that
         // is swallowed.
         while ((read = this.stream.read(single, 0, 1)) < 1) {
            if (read < 0) {
               throw new IOException();
            }
         }
      } catch (IOException e) {
      }

      this.chunkPosition++;
      return single[0];
   }

   // Moves to position in the data; in memory mode, back to its start
   private void seek(int position) {
      if (this.type == 9) {
         this.dataSize = 4;
         return;
      }

      int size = this.dataSize;
      int step = this.chunkSize;
      int index;
      int skip;
      // Positions at or past the end go to the end of the last chunk: size 10000 and step 4096 map
      // 12000 to chunk 2, skip 1808, while 5000 maps to chunk 1, skip 904.
      if (position >= size) {
         index = (size - 1) / step;
         skip = size - index * step;
      } else {
         index = position / step;
         skip = position % step;
      }

      // A forward move within the open chunk skips only the difference; a move backward or to
      // another chunk reopens the target chunk from its start.
      if (index == this.chunkIndex && skip >= this.chunkPosition) {
         skip -= this.chunkPosition;
      } else {
         this.chunkIndex = index;
         this.closeStream();
         this.openChunk(this.chunkIndex);
      }

      int skipped = 0;
      int last = -1;

      try {
         // Keeps skipping until the distance is covered, or until skip returns 0, which ends the
         // loop early.
         for (; skipped < skip && last != 0; last = (int)this.stream.skip(skip - skipped), skipped += last) {
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Only the bytes actually skipped are added to the position.
      this.chunkPosition += skipped;
   }

   private int readInt() {
      if (this.type == 9) {
         byte[] memory = this.buffer;
         int position = this.dataSize;
         // In memory mode it reads four bytes big-endian at the cursor and advances the cursor by
         // 4.
         int value = (memory[position] & 255) << 24 | (memory[position + 1] & 255) << 16 | (memory[position + 2] & 255) << 8 | memory[position + 3] & 255;
         this.dataSize += 4;
         return value;
      } else {
         byte[] bytes = this.buffer;
         this.readFully(bytes, 0, 4);
         // The four bytes are combined most significant first, each masked to stay unsigned.
         return (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
      }
   }

   private static ByteNumber wrapByte(byte value) {
      // Makes a one-byte name piece with a zero terminator.
      byte[] bytes = new byte[2];
      bytes[0] = value;
      bytes[1] = 0;
      return new ByteNumber(bytes);
   }

   // RC4 key schedule
   private void initRc4(byte[] key) {
      // Standard RC4 key schedule, which needs a non-empty key; here it always receives a 20-byte
      // digest.
      for (int i = 0; i < 256; i++) {
         this.rc4State[i] = (byte)i;
      }

      int j = 0;

      for (int i = 0; i < 256; i++) {
         // The & 255 keeps j between 0 and 255 even though the Java bytes are signed.
         j = (j + this.rc4State[i] + key[i % key.length]) & 255;
         byte swap = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = swap;
      }

      // Resetting the counters starts the keystream from its first byte.
      this.rc4I = 0;
      this.rc4J = 0;
   }

   /**
    * Hashes the bytes from last to first as hash = hash * 147 ^ byte, with int wraparound and
    * signed bytes: "A" (65) gives 147 * 147 = 21609, then 21609 ^ 65 = 21544.
    */
   public static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int index = bytes.length;

         // Walks the array backward from its last byte.
         while (index > 0) {
            index--;
            hash = hash * 147 ^ bytes[index];
         }

         return hash;
      } catch (Exception e) {
         return hash;
      }
   }

   public static InputStream openResource(Class owner, String path) {
      // Returns null until the splash has finished at least once.
      if (launchCount >= 1) {
         if (owner != null) {
            return owner.getResourceAsStream(path);
         } else {
            // Without an owner, the path is made absolute and loaded through String's class.
            if (!path.startsWith("/")) {
               path = (new StringBuffer()).append("/").append(path).toString();
            }

            return "".getClass().getResourceAsStream(path);
         }
      } else {
         return null;
      }
   }

   private static String unscramble(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int key = 0;

      for (int i = 0; i < chars.length; i++) {
         // Subtraction binds tighter than XOR, so each char is reduced by 1 and then XORed with
         // its index: "AB" becomes "@@", since 64 ^ 0 and 65 ^ 1 both give 64.
         chars[i] = (char)(chars[i] - 1 ^ key++);
      }

      return new String(chars);
   }

   // RC4 keystream; reads input from index 8 and writes output from index 0
   private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      // Starts from the saved counters, so successive calls continue one keystream rather than
      // restarting it.
      int i = this.rc4I;
      int j = this.rc4J;

      for (int n = 0; n < length; n++) {
         i = (i + 1) & 0xFF;
         j = (j + this.rc4State[i]) & 0xFF;
         byte swap = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = swap;
         // Each output byte is the input byte XORed with the state entry picked by the sum of the
         // two swapped entries.
         output[0 + n] = (byte)(input[8 + n] ^ this.rc4State[(this.rc4State[i] + this.rc4State[j]) & 0xFF]);
      }

      this.rc4I = i;
      this.rc4J = j;
   }

   // SHA-1 state reset
   private final void resetDigest() {
      // Loads the standard SHA-1 initial values; since finishDigest drops block and words,
      // resetDigest must run before each new digest.
      this.h0 = 1732584193;
      this.h1 = -271733879;
      this.h2 = -1732584194;
      this.h3 = 271733878;
      this.h4 = 0;
      this.bitCount = 0L;
      this.blockLength = 0;
      this.h4 = -1009589776;
      this.block = new byte[64];
      this.words = new int[80];
   }

   private static void writeBigEndian(byte[] target, int offset, int value) {
      // Stores the most significant byte first.
      target[offset] = (byte)(value >> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   // SHA-1 compression of one 64-byte block
   private void processBlock(byte[] input, int offset) {
      int[] w = this.words;

      for (int i = 0; i < 16; i++) {
         // The first byte needs no mask because shifting by 24 pushes its sign bits out of the
         // int.
         w[i] = input[offset] << 24 | (input[offset + 1] & 255) << 16 | (input[offset + 2] & 255) << 8 | input[offset + 3] & 255;
         offset += 4;
      }

      // Expands the 16 words to 80, each the XOR of four earlier words rotated left by one bit.
      for (int i = 16; i < 80; i++) {
         int mixed = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
         w[i] = mixed << 1 | mixed >>> 31;
      }

      int a = this.h0;
      int b = this.h1;
      int c = this.h2;
      int d = this.h3;
      int e = this.h4;

      int round;
      // Four groups of 20 rounds, each with its own mixing function and constant; the negative
      // constants equal the standard unsigned ones under int wraparound.
      for (round = 0; round < 20; round++) {
         int temp = (a << 5 | a >>> 27) + ((b & c) | (~b & d)) + e + w[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      while (round < 40) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         round++;
      }

      while (round < 60) {
         // Majority function: each bit is set when at least two of b, c and d have it set.
         int temp = (a << 5 | a >>> 27) + ((b & c) | (b & d) | (c & d)) + e + w[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         round++;
      }

      while (round < 80) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
         round++;
      }

      this.h0 += a;
      this.h1 += b;
      this.h2 += c;
      this.h3 += d;
      this.h4 += e;
      // Counts each 64-byte block as 512 bits, including blocks hashed directly from updateDigest
      // input.
      this.bitCount += 512L;
   }

   private final byte[] finishDigest() {
      byte[] digest = new byte[20];
      byte[] pending = this.block;
      // Padding runs only while block exists; a second call skips it and returns the same hash.
      if (pending != null) {
         int length = this.blockLength;
         // For 7 + 16 = 23 buffered bytes with no whole blocks, bits is 23 * 8 = 184.
         long bits = this.bitCount + (length << 3);
         pending[length++] = -128;
         // When the 0x80 marker leaves no room for the 8-byte length, this block is zero-filled
         // and hashed, and the length goes in a fresh block.
         if (length > 56) {
            while (length < 64) {
               pending[length++] = 0;
            }

            this.processBlock(pending, 0);
            length = 0;
         }

         while (length < 56) {
            pending[length++] = 0;
         }

         // The message bit length fills bytes 56 to 63, high word first.
         writeBigEndian(pending, 56, (int)(bits >> 32));
         writeBigEndian(pending, 60, (int)bits);
         this.processBlock(pending, 0);
         // Dropping the arrays means updateDigest needs resetDigest before it is fed again.
         this.block = null;
         this.words = null;
      }

      writeBigEndian(digest, 0, this.h0);
      writeBigEndian(digest, 4, this.h1);
      writeBigEndian(digest, 8, this.h2);
      writeBigEndian(digest, 12, this.h3);
      writeBigEndian(digest, 16, this.h4);
      return digest;
   }

   private final void updateDigest(byte[] input, int offset, int length) {
      // First tops up a partial block; if the input can't fill it, control falls through to the
      // final copy.
      if (this.blockLength > 0) {
         int free = 64 - this.blockLength;
         if (length >= free) {
            System.arraycopy(input, offset, this.block, this.blockLength, free);
            this.processBlock(this.block, 0);
            this.blockLength = 0;
            offset += free;
            length -= free;
         }
      }

      // Whole blocks are hashed straight from the input without copying.
      while (length >= 64) {
         this.processBlock(input, offset);
         offset += 64;
         length -= 64;
      }

      // The remainder, always under 64 bytes, waits in block for the next call or finishDigest.
      System.arraycopy(input, offset, this.block, this.blockLength, length);
      this.blockLength += length;
   }

   private static int readIntAt(byte[] bytes, int offset) {
      // Big-endian int at offset, with each byte masked to stay unsigned.
      return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
   }

   // Layout: version byte, 7 salt bytes, then an RC4 body ending in a SHA-1 of header and body
   private byte[] loadEncryptedData() {
      try {
         byte[] key = new byte[16];
         // The 16-byte key is the first 8 bytes of each of two unscrambled strings, so each
         // string's bytes must number at least 8.
         System.arraycopy(unscramble("3e531437").getBytes(), 0, key, 0, 8);
         System.arraycopy(unscramble("981aabh8").getBytes(), 0, key, 8, 8);
         byte[] source;
         int length = (source = data).length;
         // 36 bytes is the minimum: 8 header bytes, an 8-byte size and marker, and a 20-byte
         // digest.
         if (source.length >= 36 && source[0] == this.version) {
            this.resetDigest();
            this.updateDigest(source, 1, 7);
            this.updateDigest(key, 0, key.length);
            // The RC4 key is the 20-byte SHA-1 of the 7 salt bytes followed by the 16 key bytes.
            this.initRc4(this.finishDigest());
            byte[] plain = new byte[length - 8];
            // Decrypts every byte after the 8-byte header.
            this.rc4Crypt(source, 8, plain, 0, length - 8);
            this.resetDigest();
            this.updateDigest(source, 0, 8);
            // The check covers the full header and all plaintext except its last 20 bytes, which
            // hold the expected digest: for 519 bytes, plain is 511 and 491 of them are hashed.
            this.updateDigest(plain, 0, length - 28);
            byte[] digest = this.finishDigest();

            for (int i = 0; i < 20; i++) {
               if (digest[i] != plain[length - 28 + i]) {
                  throw new IllegalArgumentException();
               }
            }

            // The plaintext starts with a payload size and a marker that must be -1.
            int size = readIntAt(plain, 0);
            int marker = readIntAt(plain, 4);
            byte[] result = new byte[size];
            if (marker == -1) {
               // Copies length - 36 bytes, 483 for a 519-byte table, into an array sized by the
               // stored size.
               System.arraycopy(plain, 8, result, 0, length - 36);
               return result;
            } else {
               throw new IllegalArgumentException();
            }
         } else {
            throw new IllegalArgumentException();
         }
      } catch (Exception e) {
         // Any failure, such as a wrong version, digest mismatch, bad marker or out-of-range
         // index, yields null.
         return null;
      }
   }

   // The first 80 decoded bytes hold 20 values, the rest is the splash image
   private void initAssets() {
      int index = 0;

      try {
         // A null result makes the first values read below throw, and the catch then ends the
         // MIDlet.
         data = this.loadEncryptedData();

         for (index = 0; index < values.length; index++) {
            // Each entry is the decimal text of one big-endian int from the first 80 bytes.
            values[index] = (new StringBuffer()).append("").append((data[index * 4] & 255) << 24 | (data[index * 4 + 1] & 255) << 16 | (data[index * 4 + 2] & 255) << 8 | data[index * 4 + 3] & 255).toString();
         }

         // The image is decoded from byte 80 to the end.
         this.logo = Image.createImage(data, 80, data.length - 80);
         // Releases the decrypted bytes once the values and image have been taken from them.
         data = null;
         if (this.logo == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         midlet.notifyDestroyed();
      }
   }

   public SplashCanvas(MIDlet owner) {
      // Sets a 64 ms frame and a 2048 ms total before loading, then makes this canvas the current
      // display; run is not started here.
      this.frameTime = 64;
      this.duration = 2048L;
      elapsed = 0L;
      midlet = owner;
      this.initAssets();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   public final void run() {
      // elapsed grows only on frames painted while the canvas is shown.
      while (elapsed < this.duration) {
         if (this.isShown()) {
            long start = System.currentTimeMillis();
            this.repaint();
            this.serviceRepaints();
            int spent;
            // Sleeps away what remains of the frame; both branches add frameTime, not the measured
            // time.
            if ((spent = (int)(System.currentTimeMillis() - start)) < this.frameTime) {
               try {
                  Thread.sleep(this.frameTime - spent);
               } catch (Exception e) {
               }

               elapsed += this.frameTime;
            } else {
               elapsed += this.frameTime;
            }
         } else {
            // Lets the display's thread show the canvas; a bare spin may never see it shown.
            Thread.yield();
         }
      }

      // Ending the splash lets openResource work and stops paint from drawing.
      launchCount++;

      try {
         // The MIDlet must be a Selector; any failure while resetting or initializing it is
         // swallowed.
         Selector selector = (Selector)midlet;
         selector.gameCount = 0;
         Selector.entries = new GameEntry[2];
         Selector.currentIndex = 0;
         Selector.ready = false;
         Selector.menu = new MenuCanvas();
         selector.initialize();
      } catch (Exception e) {
      }
   }

   public final void paint(Graphics graphics) {
      // Draws only before the splash has finished once.
      if (launchCount < 1) {
         // Decodes one stored value per frame while the splash is showing
         if (this.decodedCount < 20) {
            // One entry is transformed per paint, so the 32-frame splash leaves room for all
            // twenty.
            values[this.decodedCount] = unscramble(values[this.decodedCount]);
            this.decodedCount++;
         }

         // Clears the screen to black and centres the logo when it loaded.
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(16777215);
         if (this.logo != null) {
            graphics.drawImage(this.logo, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         }
      }
   }

   public static boolean isValid() {
      // The result depends on elapsed and on whether paint has already transformed values[7] when
      // this is called.
      return validCheck != hashString(values[7]) - elapsed;
   }
}
