/*
 * Rotates ARGB pixel arrays into new images and supplies integer sine and cosine, all from one
 * 360-entry table indexed by whole degrees. Shifting an entry left by 8 gives 16.16 fixed point,
 * where 65536 is 1.0, so the peak 255 becomes 65280, just under 1.0. rotate works backwards: for
 * each output pixel it finds the matching source point and copies that pixel, leaving zeros where
 * the source has none. cos reads the entry 90 degrees ahead of sin.
 */
package app.graphics;

import javax.microedition.lcdui.Image;

public final class ImageRotator {
   // sine per degree, scaled by 255
   private static int[] sinTable;
   private static int tick = 0;

   static {
      // Entries 0–90 rise to 255, 91–180 mirror them back down to 0, and each entry from 181 to
      // 359 equals the entry 180 degrees earlier negated, e.g. table[210] = -table[30] = -127.
      int[] table;
      (table = new int[360])[0] = 0;
      table[1] = 4;
      table[2] = 8;
      table[3] = 13;
      table[4] = 17;
      table[5] = 22;
      table[6] = 26;
      table[7] = 31;
      table[8] = 35;
      table[9] = 39;
      table[10] = 44;
      table[11] = 48;
      table[12] = 53;
      table[13] = 57;
      table[14] = 61;
      table[15] = 65;
      table[16] = 70;
      table[17] = 74;
      table[18] = 78;
      table[19] = 83;
      table[20] = 87;
      table[21] = 91;
      table[22] = 95;
      table[23] = 99;
      table[24] = 103;
      table[25] = 107;
      table[26] = 111;
      table[27] = 115;
      table[28] = 119;
      table[29] = 123;
      table[30] = 127;
      table[31] = 131;
      table[32] = 135;
      table[33] = 138;
      table[34] = 142;
      table[35] = 146;
      table[36] = 149;
      table[37] = 153;
      table[38] = 156;
      table[39] = 160;
      table[40] = 163;
      table[41] = 167;
      table[42] = 170;
      table[43] = 173;
      table[44] = 177;
      table[45] = 180;
      table[46] = 183;
      table[47] = 186;
      table[48] = 189;
      table[49] = 192;
      table[50] = 195;
      table[51] = 198;
      table[52] = 200;
      table[53] = 203;
      table[54] = 206;
      table[55] = 208;
      table[56] = 211;
      table[57] = 213;
      table[58] = 216;
      table[59] = 218;
      table[60] = 220;
      table[61] = 223;
      table[62] = 225;
      table[63] = 227;
      table[64] = 229;
      table[65] = 231;
      table[66] = 232;
      table[67] = 234;
      table[68] = 236;
      table[69] = 238;
      table[70] = 239;
      table[71] = 241;
      table[72] = 242;
      table[73] = 243;
      table[74] = 245;
      table[75] = 246;
      table[76] = 247;
      table[77] = 248;
      table[78] = 249;
      table[79] = 250;
      table[80] = 251;
      table[81] = 251;
      table[82] = 252;
      table[83] = 253;
      table[84] = 253;
      table[85] = 254;
      table[86] = 254;
      table[87] = 254;
      table[88] = 254;
      table[89] = 254;
      table[90] = 255;
      table[91] = 254;
      table[92] = 254;
      table[93] = 254;
      table[94] = 254;
      table[95] = 254;
      table[96] = 253;
      table[97] = 253;
      table[98] = 252;
      table[99] = 251;
      table[100] = 251;
      table[101] = 250;
      table[102] = 249;
      table[103] = 248;
      table[104] = 247;
      table[105] = 246;
      table[106] = 245;
      table[107] = 243;
      table[108] = 242;
      table[109] = 241;
      table[110] = 239;
      table[111] = 238;
      table[112] = 236;
      table[113] = 234;
      table[114] = 232;
      table[115] = 231;
      table[116] = 229;
      table[117] = 227;
      table[118] = 225;
      table[119] = 223;
      table[120] = 220;
      table[121] = 218;
      table[122] = 216;
      table[123] = 213;
      table[124] = 211;
      table[125] = 208;
      table[126] = 206;
      table[127] = 203;
      table[128] = 200;
      table[129] = 198;
      table[130] = 195;
      table[131] = 192;
      table[132] = 189;
      table[133] = 186;
      table[134] = 183;
      table[135] = 180;
      table[136] = 177;
      table[137] = 173;
      table[138] = 170;
      table[139] = 167;
      table[140] = 163;
      table[141] = 160;
      table[142] = 156;
      table[143] = 153;
      table[144] = 149;
      table[145] = 146;
      table[146] = 142;
      table[147] = 138;
      table[148] = 135;
      table[149] = 131;
      table[150] = 127;
      table[151] = 123;
      table[152] = 119;
      table[153] = 115;
      table[154] = 111;
      table[155] = 107;
      table[156] = 103;
      table[157] = 99;
      table[158] = 95;
      table[159] = 91;
      table[160] = 87;
      table[161] = 83;
      table[162] = 78;
      table[163] = 74;
      table[164] = 70;
      table[165] = 65;
      table[166] = 61;
      table[167] = 57;
      table[168] = 53;
      table[169] = 48;
      table[170] = 44;
      table[171] = 39;
      table[172] = 35;
      table[173] = 31;
      table[174] = 26;
      table[175] = 22;
      table[176] = 17;
      table[177] = 13;
      table[178] = 8;
      table[179] = 4;
      table[180] = 0;
      table[181] = -4;
      table[182] = -8;
      table[183] = -13;
      table[184] = -17;
      table[185] = -22;
      table[186] = -26;
      table[187] = -31;
      table[188] = -35;
      table[189] = -39;
      table[190] = -44;
      table[191] = -48;
      table[192] = -53;
      table[193] = -57;
      table[194] = -61;
      table[195] = -65;
      table[196] = -70;
      table[197] = -74;
      table[198] = -78;
      table[199] = -83;
      table[200] = -87;
      table[201] = -91;
      table[202] = -95;
      table[203] = -99;
      table[204] = -103;
      table[205] = -107;
      table[206] = -111;
      table[207] = -115;
      table[208] = -119;
      table[209] = -123;
      table[210] = -127;
      table[211] = -131;
      table[212] = -135;
      table[213] = -138;
      table[214] = -142;
      table[215] = -146;
      table[216] = -149;
      table[217] = -153;
      table[218] = -156;
      table[219] = -160;
      table[220] = -163;
      table[221] = -167;
      table[222] = -170;
      table[223] = -173;
      table[224] = -177;
      table[225] = -180;
      table[226] = -183;
      table[227] = -186;
      table[228] = -189;
      table[229] = -192;
      table[230] = -195;
      table[231] = -198;
      table[232] = -200;
      table[233] = -203;
      table[234] = -206;
      table[235] = -208;
      table[236] = -211;
      table[237] = -213;
      table[238] = -216;
      table[239] = -218;
      table[240] = -220;
      table[241] = -223;
      table[242] = -225;
      table[243] = -227;
      table[244] = -229;
      table[245] = -231;
      table[246] = -232;
      table[247] = -234;
      table[248] = -236;
      table[249] = -238;
      table[250] = -239;
      table[251] = -241;
      table[252] = -242;
      table[253] = -243;
      table[254] = -245;
      table[255] = -246;
      table[256] = -247;
      table[257] = -248;
      table[258] = -249;
      table[259] = -250;
      table[260] = -251;
      table[261] = -251;
      table[262] = -252;
      table[263] = -253;
      table[264] = -253;
      table[265] = -254;
      table[266] = -254;
      table[267] = -254;
      table[268] = -254;
      table[269] = -254;
      table[270] = -255;
      table[271] = -254;
      table[272] = -254;
      table[273] = -254;
      table[274] = -254;
      table[275] = -254;
      table[276] = -253;
      table[277] = -253;
      table[278] = -252;
      table[279] = -251;
      table[280] = -251;
      table[281] = -250;
      table[282] = -249;
      table[283] = -248;
      table[284] = -247;
      table[285] = -246;
      table[286] = -245;
      table[287] = -243;
      table[288] = -242;
      table[289] = -241;
      table[290] = -239;
      table[291] = -238;
      table[292] = -236;
      table[293] = -234;
      table[294] = -232;
      table[295] = -231;
      table[296] = -229;
      table[297] = -227;
      table[298] = -225;
      table[299] = -223;
      table[300] = -220;
      table[301] = -218;
      table[302] = -216;
      table[303] = -213;
      table[304] = -211;
      table[305] = -208;
      table[306] = -206;
      table[307] = -203;
      table[308] = -200;
      table[309] = -198;
      table[310] = -195;
      table[311] = -192;
      table[312] = -189;
      table[313] = -186;
      table[314] = -183;
      table[315] = -180;
      table[316] = -177;
      table[317] = -173;
      table[318] = -170;
      table[319] = -167;
      table[320] = -163;
      table[321] = -160;
      table[322] = -156;
      table[323] = -153;
      table[324] = -149;
      table[325] = -146;
      table[326] = -142;
      table[327] = -138;
      table[328] = -135;
      table[329] = -131;
      table[330] = -127;
      table[331] = -123;
      table[332] = -119;
      table[333] = -115;
      table[334] = -111;
      table[335] = -107;
      table[336] = -103;
      table[337] = -99;
      table[338] = -95;
      table[339] = -91;
      table[340] = -87;
      table[341] = -83;
      table[342] = -78;
      table[343] = -74;
      table[344] = -70;
      table[345] = -65;
      table[346] = -61;
      table[347] = -57;
      table[348] = -53;
      table[349] = -48;
      table[350] = -44;
      table[351] = -39;
      table[352] = -35;
      table[353] = -31;
      table[354] = -26;
      table[355] = -22;
      table[356] = -17;
      table[357] = -13;
      table[358] = -8;
      table[359] = -4;
      sinTable = table;
   }

   // rotates the pixels into a square image sized to the source diagonal, stepping in 16.16 fixed point
   public static Image rotate(int[] pixels, int width, int height, int angle) {
      // The output side is the source diagonal, truncated. A 30x40 source gives sqrt(900 + 1600) =
      // 50, so the rotated source fits within a 50x50 square.
      int size = (int)Math.sqrt((double)(width * width + height * height));
      int[] rotated = new int[size * size];

      for(int i = 0; i < rotated.length; ++i) {
         rotated[i] = 0;
      }

      // Both factors are 16.16 fixed point. angle must be 0 or more here, because a negative angle
      // % 360 is negative and would index outside the table. Example: angle 90 gives a sinValue of
      // 65280 and a cosValue of table[180] << 8 = 0.
      int sinValue = sinTable[angle % 360] << 8;
      int cosValue = sinTable[(angle + 90) % 360] << 8;

      // srcX and srcY are updated by addition only, so the inner loop needs no multiplications per
      // pixel.
      for(int row = 0; row < size; ++row) {
         // Each row starts at the source point for output column 0, with both images centred on
         // the origin. Example at angle 0 (sin 0, cos 65280): row r starts near x = -size/2 and y
         // = r - size/2 in whole pixels.
         int srcX = -size / 2 * cosValue + (row - size / 2) * sinValue;
         int srcY = size / 2 * sinValue + (row - size / 2) * cosValue;

         for(int col = 0; col < size; ++col) {
            // >> 16 drops the fraction and gives whole source pixels relative to the source
            // centre. Only points inside the source rectangle are copied, so the square's corners
            // stay 0, which is fully transparent once alpha is processed.
            if (srcX >> 16 >= -width / 2 && srcX >> 16 < width / 2 && srcY >> 16 >= -height / 2 && srcY >> 16 < height / 2) {
               // Adding width/2 and height/2 turns the centred coordinates back into row-major
               // array indices with a stride of width.
               rotated[row * size + col] = pixels[((srcY >> 16) + height / 2) * width + (srcX >> 16) + width / 2];
            }

            // One output column to the right steps the source point by (cos, -sin), the inverse
            // rotation, so each output pixel gets exactly one lookup and no holes appear.
            srcX += cosValue;
            srcY -= sinValue;
         }
      }

      // true makes the alpha byte of each int count, so the untouched zero entries come out
      // transparent.
      return Image.createRGBImage(rotated, size, size, true);
   }

   /**
    * Adding 360 lets angles from -360 upward work. For example, sin(-30) reads table[330] = -127,
    * giving -32512, about -0.5.
    */
   public static int sin(int angle) {
      return sinTable[(angle + 360) % 360] << 8;
   }

   /**
    * Example: cos(0) reads table[90] << 8 = 65280. Unlike sin, it needs an angle of at least -90
    * to stay inside the table.
    */
   public static int cos(int angle) {
      return sinTable[(angle + 90) % 360] << 8;
   }
}
