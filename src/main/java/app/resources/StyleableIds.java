/*
 * Holds two groups of fixed values that the rest of the program reads directly. The first group is
 * the int constants attr_1 to attr_297, each between 0 and 71. The second group is the int arrays
 * styleable_1 to styleable_142, which hold large positive ints, except for two arrays that are
 * empty. There are no methods, so nothing is computed here. The attr_ fields are compile-time
 * constants that javac copies into each class that reads them, while the arrays are built once,
 * when this class is initialized. Any changed value therefore needs every dependent class
 * recompiled.
 */
package app.resources;

/**
 * Every member is static, so callers use the class name and never need an instance, and final
 * stops it from being subclassed.
 */
public final class StyleableIds
{
    /**
     * Reading an attr_ field never triggers initialization of this class, because a static final
     * int with a constant initializer is resolved at compile time. Only the first access to a
     * styleable_ array runs the static initializer that builds all the arrays.
     */
    public static final int attr_1 = 23;

    public static final int attr_2 = 1;

    public static final int attr_3 = 3;

    /**
     * Zero is an ordinary value here and is shared by many fields, for example attr_4, attr_8,
     * attr_18 and attr_56. A 0 read at runtime therefore never tells which field it came from.
     */
    public static final int attr_4 = 0;

    public static final int attr_5 = 6;

    /**
     * attr_5 and attr_6 both hold 6. Since both are constant expressions, putting them as two case
     * labels in one switch is a compile error for a duplicate label, and an equality test cannot
     * tell them apart.
     */
    public static final int attr_6 = 6;

    public static final int attr_7 = 42;

    public static final int attr_8 = 0;

    public static final int attr_9 = 24;

    public static final int attr_10 = 2;

    public static final int attr_11 = 1;

    public static final int attr_12 = 7;

    public static final int attr_13 = 43;

    public static final int attr_14 = 1;

    public static final int attr_15 = 25;

    public static final int attr_16 = 1;

    public static final int attr_17 = 2;

    public static final int attr_18 = 0;

    public static final int attr_19 = 8;

    public static final int attr_20 = 44;

    public static final int attr_21 = 2;

    public static final int attr_22 = 26;

    public static final int attr_23 = 2;

    public static final int attr_24 = 3;

    public static final int attr_25 = 2;

    public static final int attr_26 = 9;

    public static final int attr_27 = 45;

    public static final int attr_28 = 3;

    public static final int attr_29 = 27;

    public static final int attr_30 = 3;

    public static final int attr_31 = 4;

    public static final int attr_32 = 3;

    public static final int attr_33 = 10;

    public static final int attr_34 = 46;

    public static final int attr_35 = 4;

    public static final int attr_36 = 28;

    public static final int attr_37 = 4;

    public static final int attr_38 = 4;

    public static final int attr_39 = 12;

    public static final int attr_40 = 47;

    public static final int attr_41 = 5;

    public static final int attr_42 = 29;

    public static final int attr_43 = 6;

    public static final int attr_44 = 5;

    public static final int attr_45 = 14;

    public static final int attr_46 = 48;

    public static final int attr_47 = 6;

    public static final int attr_48 = 30;

    public static final int attr_49 = 7;

    public static final int attr_50 = 6;

    public static final int attr_51 = 49;

    public static final int attr_52 = 7;

    public static final int attr_53 = 31;

    public static final int attr_54 = 8;

    public static final int attr_55 = 7;

    public static final int attr_56 = 0;

    public static final int attr_57 = 50;

    public static final int attr_58 = 8;

    public static final int attr_59 = 32;

    public static final int attr_60 = 9;

    public static final int attr_61 = 8;

    public static final int attr_62 = 51;

    public static final int attr_63 = 9;

    public static final int attr_64 = 33;

    public static final int attr_65 = 9;

    public static final int attr_66 = 0;

    public static final int attr_67 = 52;

    public static final int attr_68 = 10;

    public static final int attr_69 = 34;

    public static final int attr_70 = 0;

    public static final int attr_71 = 10;

    public static final int attr_72 = 1;

    public static final int attr_73 = 53;

    public static final int attr_74 = 11;

    public static final int attr_75 = 35;

    public static final int attr_76 = 1;

    public static final int attr_77 = 11;

    public static final int attr_78 = 2;

    public static final int attr_79 = 54;

    public static final int attr_80 = 12;

    public static final int attr_81 = 36;

    public static final int attr_82 = 2;

    public static final int attr_83 = 12;

    public static final int attr_84 = 3;

    public static final int attr_85 = 55;

    public static final int attr_86 = 13;

    public static final int attr_87 = 37;

    public static final int attr_88 = 3;

    public static final int attr_89 = 13;

    public static final int attr_90 = 4;

    public static final int attr_91 = 56;

    public static final int attr_92 = 14;

    public static final int attr_93 = 39;

    public static final int attr_94 = 4;

    public static final int attr_95 = 14;

    public static final int attr_96 = 5;

    public static final int attr_97 = 57;

    public static final int attr_98 = 15;

    public static final int attr_99 = 40;

    public static final int attr_100 = 5;

    public static final int attr_101 = 15;

    public static final int attr_102 = 6;

    public static final int attr_103 = 58;

    public static final int attr_104 = 16;

    public static final int attr_105 = 41;

    public static final int attr_106 = 6;

    public static final int attr_107 = 16;

    public static final int attr_108 = 7;

    public static final int attr_109 = 59;

    public static final int attr_110 = 17;

    public static final int attr_111 = 7;

    public static final int attr_112 = 17;

    public static final int attr_113 = 8;

    public static final int attr_114 = 62;

    public static final int attr_115 = 18;

    public static final int attr_116 = 8;

    public static final int attr_117 = 18;

    public static final int attr_118 = 9;

    public static final int attr_119 = 63;

    public static final int attr_120 = 19;

    public static final int attr_121 = 9;

    public static final int attr_122 = 19;

    public static final int attr_123 = 10;

    public static final int attr_124 = 64;

    public static final int attr_125 = 20;

    public static final int attr_126 = 0;

    public static final int attr_127 = 0;

    public static final int attr_128 = 20;

    public static final int attr_129 = 11;

    public static final int attr_130 = 65;

    public static final int attr_131 = 21;

    public static final int attr_132 = 1;

    public static final int attr_133 = 1;

    public static final int attr_134 = 21;

    public static final int attr_135 = 12;

    public static final int attr_136 = 66;

    public static final int attr_137 = 23;

    public static final int attr_138 = 2;

    public static final int attr_139 = 0;

    public static final int attr_140 = 22;

    public static final int attr_141 = 13;

    public static final int attr_142 = 67;

    public static final int attr_143 = 0;

    public static final int attr_144 = 3;

    public static final int attr_145 = 1;

    public static final int attr_146 = 0;

    public static final int attr_147 = 14;

    public static final int attr_148 = 68;

    public static final int attr_149 = 1;

    public static final int attr_150 = 4;

    public static final int attr_151 = 2;

    public static final int attr_152 = 15;

    public static final int attr_153 = 69;

    public static final int attr_154 = 2;

    public static final int attr_155 = 5;

    public static final int attr_156 = 3;

    public static final int attr_157 = 0;

    public static final int attr_158 = 0;

    public static final int attr_159 = 16;

    public static final int attr_160 = 70;

    public static final int attr_161 = 4;

    public static final int attr_162 = 1;

    public static final int attr_163 = 1;

    public static final int attr_164 = 17;

    public static final int attr_165 = 71;

    public static final int attr_166 = 0;

    public static final int attr_167 = 6;

    public static final int attr_168 = 2;

    public static final int attr_169 = 18;

    public static final int attr_170 = 0;

    public static final int attr_171 = 1;

    public static final int attr_172 = 7;

    public static final int attr_173 = 3;

    public static final int attr_174 = 19;

    public static final int attr_175 = 0;

    public static final int attr_176 = 1;

    public static final int attr_177 = 2;

    public static final int attr_178 = 8;

    public static final int attr_179 = 4;

    public static final int attr_180 = 20;

    public static final int attr_181 = 1;

    public static final int attr_182 = 2;

    public static final int attr_183 = 3;

    public static final int attr_184 = 9;

    public static final int attr_185 = 5;

    public static final int attr_186 = 21;

    public static final int attr_187 = 2;

    public static final int attr_188 = 3;

    public static final int attr_189 = 4;

    public static final int attr_190 = 10;

    public static final int attr_191 = 0;

    public static final int attr_192 = 6;

    public static final int attr_193 = 22;

    public static final int attr_194 = 4;

    public static final int attr_195 = 5;

    public static final int attr_196 = 7;

    public static final int attr_197 = 23;

    public static final int attr_198 = 5;

    public static final int attr_199 = 6;

    public static final int attr_200 = 8;

    public static final int attr_201 = 24;

    public static final int attr_202 = 0;

    public static final int attr_203 = 6;

    public static final int attr_204 = 7;

    public static final int attr_205 = 9;

    public static final int attr_206 = 25;

    public static final int attr_207 = 1;

    public static final int attr_208 = 7;

    public static final int attr_209 = 8;

    public static final int attr_210 = 0;

    public static final int attr_211 = 0;

    public static final int attr_212 = 26;

    public static final int attr_213 = 2;

    public static final int attr_214 = 8;

    public static final int attr_215 = 9;

    public static final int attr_216 = 1;

    public static final int attr_217 = 1;

    public static final int attr_218 = 27;

    public static final int attr_219 = 3;

    public static final int attr_220 = 9;

    public static final int attr_221 = 10;

    public static final int attr_222 = 2;

    public static final int attr_223 = 28;

    public static final int attr_224 = 4;

    public static final int attr_225 = 0;

    public static final int attr_226 = 10;

    public static final int attr_227 = 11;

    public static final int attr_228 = 0;

    public static final int attr_229 = 3;

    public static final int attr_230 = 29;

    public static final int attr_231 = 5;

    public static final int attr_232 = 1;

    public static final int attr_233 = 11;

    public static final int attr_234 = 12;

    public static final int attr_235 = 1;

    public static final int attr_236 = 4;

    public static final int attr_237 = 30;

    public static final int attr_238 = 6;

    public static final int attr_239 = 2;

    public static final int attr_240 = 12;

    public static final int attr_241 = 13;

    public static final int attr_242 = 5;

    public static final int attr_243 = 31;

    public static final int attr_244 = 7;

    public static final int attr_245 = 13;

    public static final int attr_246 = 0;

    public static final int attr_247 = 14;

    public static final int attr_248 = 6;

    public static final int attr_249 = 32;

    public static final int attr_250 = 14;

    public static final int attr_251 = 1;

    public static final int attr_252 = 15;

    public static final int attr_253 = 0;

    public static final int attr_254 = 7;

    public static final int attr_255 = 33;

    public static final int attr_256 = 15;

    public static final int attr_257 = 16;

    public static final int attr_258 = 1;

    public static final int attr_259 = 8;

    public static final int attr_260 = 34;

    public static final int attr_261 = 16;

    public static final int attr_262 = 19;

    public static final int attr_263 = 2;

    public static final int attr_264 = 9;

    public static final int attr_265 = 35;

    public static final int attr_266 = 17;

    public static final int attr_267 = 0;

    public static final int attr_268 = 20;

    public static final int attr_269 = 0;

    public static final int attr_270 = 36;

    public static final int attr_271 = 18;

    public static final int attr_272 = 21;

    public static final int attr_273 = 0;

    public static final int attr_274 = 1;

    public static final int attr_275 = 37;

    public static final int attr_276 = 19;

    public static final int attr_277 = 1;

    public static final int attr_278 = 2;

    public static final int attr_279 = 2;

    public static final int attr_280 = 38;

    public static final int attr_281 = 20;

    public static final int attr_282 = 0;

    public static final int attr_283 = 2;

    public static final int attr_284 = 3;

    public static final int attr_285 = 3;

    public static final int attr_286 = 39;

    public static final int attr_287 = 21;

    public static final int attr_288 = 1;

    public static final int attr_289 = 4;

    public static final int attr_290 = 4;

    public static final int attr_291 = 40;

    public static final int attr_292 = 22;

    public static final int attr_293 = 0;

    public static final int attr_294 = 2;

    public static final int attr_295 = 5;

    public static final int attr_296 = 5;

    /**
     * The last int constant. Every value from attr_1 through attr_297 lies in 0 to 71. As an array
     * index, such a value is within bounds only for arrays longer than the value: all of them fit
     * styleable_19 (127 entries), but styleable_5 accepts only 0 to 5.
     */
    public static final int attr_297 = 41;

    /**
     * 29 entries in ascending order, so valid indices are 0 to 28. Several of its values recur in
     * other arrays, such as styleable_5 and styleable_134, at different positions.
     */
    public static final int[] styleable_1 = { 2130903112, 2130903119, 2130903120, 2130903346, 2130903347, 2130903348,
            2130903349, 2130903350, 2130903351, 2130903392, 2130903413, 2130903414, 2130903446, 2130903569, 2130903577,
            2130903583, 2130903584, 2130903588, 2130903609, 2130903632, 2130903760, 2130903914, 2130903965, 2130903972,
            2130903973, 2130904119, 2130904123, 2130904254, 2130904268 };

    /**
     * Its single value is also the first entry of styleable_43, styleable_68 and styleable_101.
     * Each field is a separate array object, so writing into one leaves the others unchanged.
     */
    public static final int[] styleable_2 = { 16842931 };

    /**
     * Its single value is also the first entry of styleable_27, and it appears inside
     * styleable_38, styleable_39 and styleable_41.
     */
    public static final int[] styleable_3 = { 16843071 };

    /**
     * Has length 0: a loop over it runs zero times, and indexing it with any value throws
     * ArrayIndexOutOfBoundsException. styleable_14 is also empty but is a distinct object, so ==
     * between the two is false while Arrays.equals returns true.
     */
    public static final int[] styleable_4 = {};

    /**
     * Six ascending entries, five of which also occur in styleable_1. Positions do not carry over
     * between the two: 2130903569 is entry 3 here but entry 13 in styleable_1, because 2130903280
     * sits in between here and is absent there.
     */
    public static final int[] styleable_5 = { 2130903112, 2130903119, 2130903280, 2130903569, 2130904123, 2130904268 };

    public static final int[] styleable_6 = { 2130903474, 2130903615 };

    /**
     * Eight ascending entries. The first, 16842994, is far below the rest, which all start with
     * 2130903 or 2130904.
     */
    public static final int[] styleable_7 = { 16842994, 2130903177, 2130903180, 2130903748, 2130903749, 2130903910,
            2130904061, 2130904069 };

    /**
     * Its six values are identical, in the same order, to those of styleable_123. The two fields
     * are still separate arrays, so identity comparison fails and a write to one is not seen
     * through the other.
     */
    public static final int[] styleable_8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

    /**
     * Two entries. Its second value, 16843161, is also the sole entry of styleable_124 and the
     * first entry of styleable_10.
     */
    public static final int[] styleable_9 = { 16842960, 16843161 };

    public static final int[] styleable_10 = { 16843161, 16843849, 16843850, 16843851 };

    /**
     * Nine ascending entries: three smaller values first, then six larger ones, so valid indices
     * are 0 to 8.
     */
    public static final int[] styleable_11 = { 16842964, 16843919, 16844096, 2130903446, 2130903475, 2130903737,
            2130903738, 2130903739, 2130904109 };

    public static final int[] styleable_12 = { 2130904100, 2130904101, 2130904105, 2130904106 };

    public static final int[] styleable_13 = { 2130903733, 2130903734, 2130903735 };

    /**
     * Empty like styleable_4. Code that takes element 0 of these arrays without checking length
     * fails at runtime.
     */
    public static final int[] styleable_14 = {};

    public static final int[] styleable_15 = { 16843033, 2130904089, 2130904251, 2130904252 };

    public static final int[] styleable_16 = { 16843074, 2130904247, 2130904248, 2130904249 };

    public static final int[] styleable_17 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

    /**
     * 22 ascending entries. Its last four values, 2130903545, 2130903554, 2130904166 and
     * 2130904221, are also the last four of styleable_130.
     */
    public static final int[] styleable_18 = { 16842804, 2130903106, 2130903107, 2130903108, 2130903109, 2130903110,
            2130903427, 2130903428, 2130903429, 2130903430, 2130903432, 2130903433, 2130903434, 2130903435, 2130903450,
            2130903509, 2130903545, 2130903554, 2130903658, 2130903741, 2130904166, 2130904221 };

    /**
     * 127 ascending entries, valid indices 0 to 126. Runs of consecutive values contain gaps:
     * 2130903054 is followed by 2130903056. A value's position therefore cannot be worked out by
     * subtracting the first value, and a lookup must scan or binary-search. Arrays.binarySearch
     * gives correct results only while the ascending order is kept.
     */
    public static final int[] styleable_19 = { 16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054,
            2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073,
            2130903074, 2130903080, 2130903082, 2130903083, 2130903084, 2130903085, 2130903104, 2130903149, 2130903169,
            2130903170, 2130903171, 2130903172, 2130903173, 2130903182, 2130903183, 2130903222, 2130903233, 2130903293,
            2130903294, 2130903295, 2130903297, 2130903298, 2130903299, 2130903300, 2130903319, 2130903321, 2130903332,
            2130903361, 2130903410, 2130903411, 2130903412, 2130903416, 2130903421, 2130903439, 2130903440, 2130903443,
            2130903444, 2130903445, 2130903583, 2130903601, 2130903744, 2130903745, 2130903746, 2130903747, 2130903750,
            2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903942,
            2130903943, 2130903944, 2130903964, 2130903966, 2130903980, 2130903982, 2130903983, 2130903984, 2130904031,
            2130904032, 2130904033, 2130904034, 2130904081, 2130904082, 2130904131, 2130904189, 2130904191, 2130904192,
            2130904193, 2130904195, 2130904196, 2130904197, 2130904198, 2130904209, 2130904210, 2130904271, 2130904272,
            2130904275, 2130904276, 2130904324, 2130904338, 2130904339, 2130904340, 2130904341, 2130904342, 2130904343,
            2130904344, 2130904345, 2130904346, 2130904347 };

    /**
     * Twelve ascending entries.
     */
    public static final int[] styleable_20 = { 2130903113, 2130903123, 2130903124, 2130903126, 2130903127, 2130903128,
            2130903585, 2130903586, 2130903825, 2130903920, 2130904322, 2130904323 };

    public static final int[] styleable_21 = { 16843065, 2130903574, 2130903610, 2130903854, 2130904054, 2130904056,
            2130904284, 2130904287, 2130904292 };

    /**
     * 17 ascending entries; 2130903495 through 2130903501 form an unbroken run of seven.
     */
    public static final int[] styleable_22 = { 2130903081, 2130903121, 2130903446, 2130903495, 2130903496, 2130903497,
            2130903498, 2130903499, 2130903500, 2130903501, 2130903578, 2130903850, 2130903913, 2130903935, 2130903937,
            2130903938, 2130903994 };

    public static final int[] styleable_23 = { 16843072, 2130903336, 2130903626 };

    /**
     * 24 ascending entries: three small values, then 21 larger ones.
     */
    public static final int[] styleable_24 = { 16843039, 16843040, 16843840, 2130903121, 2130903135, 2130903136,
            2130903137, 2130903138, 2130903139, 2130903141, 2130903142, 2130903143, 2130903144, 2130903563, 2130903767,
            2130903768, 2130903769, 2130903935, 2130903937, 2130903938, 2130903941, 2130904041, 2130904049, 2130904053 };

    /**
     * Holds one value, so the only valid index is 0.
     */
    public static final int[] styleable_25 = { 2130903086 };

    public static final int[] styleable_26 = { 2130903979, 2130904052 };

    /**
     * Thirteen ascending entries.
     */
    public static final int[] styleable_27 = { 16843071, 16843072, 2130903197, 2130903198, 2130903199, 2130903201,
            2130903202, 2130903203, 2130903352, 2130903353, 2130903355, 2130903356, 2130903358 };

    public static final int[] styleable_28 = { 16843016, 2130903219, 2130903220, 2130903221 };

    /**
     * 42 ascending entries. Its first seven values are small and the remaining 35 are large, in
     * the same ascending order.
     */
    public static final int[] styleable_29 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130903225, 2130903226, 2130903230, 2130903231, 2130903234, 2130903235, 2130903236, 2130903238, 2130903239,
            2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903249, 2130903250, 2130903251, 2130903253,
            2130903273, 2130903274, 2130903275, 2130903276, 2130903277, 2130903278, 2130903279, 2130903462, 2130903575,
            2130903589, 2130903593, 2130903998, 2130904041, 2130904049, 2130904058, 2130904211, 2130904226 };

    public static final int[] styleable_30 = { 2130903224, 2130903245, 2130903246, 2130903247, 2130904038, 2130904070,
            2130904071 };

    public static final int[] styleable_31 = { 2130903611, 2130903613, 2130903614 };

    public static final int[] styleable_32 = { 2130903269, 2130903272 };

    public static final int[] styleable_33 = { 2130903270, 2130903805, 2130904039 };

    /**
     * 24 ascending entries, with 2130903477 through 2130903484 as an unbroken run of eight.
     */
    public static final int[] styleable_34 = { 2130903284, 2130903285, 2130903286, 2130903359, 2130903477, 2130903478,
            2130903479, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903494, 2130903556, 2130903828,
            2130904006, 2130904008, 2130904110, 2130904254, 2130904256, 2130904257, 2130904264, 2130904267, 2130904270 };

    public static final int[] styleable_35 = { 2130903671, 2130903672 };

    public static final int[] styleable_36 = { 16843173, 16843551, 16844359, 2130903087, 2130903654 };

    public static final int[] styleable_37 = { 16843015, 2130903174, 2130903184, 2130903185 };

    /**
     * Shares a long run from 2130903673 to 2130903728 with styleable_39, styleable_41 and
     * styleable_66, but each array leaves out different values. This one contains 2130903691 and
     * 2130903714, which styleable_41 skips, so from that run on the same index reads different
     * values in the two arrays.
     */
    public static final int[] styleable_38 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130903091, 2130903094, 2130903130, 2130903131, 2130903132, 2130903218, 2130903341, 2130903342, 2130903426,
            2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533,
            2130903534, 2130903535, 2130903536, 2130903537, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543,
            2130903565, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680,
            2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689,
            2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698,
            2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707,
            2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716,
            2130903717, 2130903718, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726,
            2130903727, 2130903728, 2130903731, 2130903736, 2130903904, 2130903905, 2130903950, 2130903957, 2130903962,
            2130903974, 2130903975, 2130903976, 2130904295, 2130904298, 2130904300, 2130904329 };

    /**
     * Like styleable_38, it mixes a block of small values with a long block of large ones. Its own
     * set of inclusions, such as 2130903732 after 2130903731, makes its length and positions
     * differ from the related arrays.
     */
    public static final int[] styleable_39 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
            16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
            16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903130, 2130903131,
            2130903132, 2130903218, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903338, 2130903341,
            2130903342, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532,
            2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903539, 2130903540, 2130903541, 2130903542,
            2130903543, 2130903565, 2130903665, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678,
            2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687,
            2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696,
            2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
            2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714,
            2130903715, 2130903716, 2130903717, 2130903718, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
            2130903725, 2130903726, 2130903727, 2130903728, 2130903731, 2130903732, 2130903736 };

    public static final int[] styleable_40 = { 2130903344, 2130903961 };

    /**
     * Skips 2130903691 and 2130903714 inside the shared run, so its entries after each gap sit one
     * and then two places earlier than in styleable_38.
     */
    public static final int[] styleable_41 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
            16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
            16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
            16843770, 16843840, 2130903091, 2130903094, 2130903130, 2130903131, 2130903132, 2130903218, 2130903337,
            2130903341, 2130903342, 2130903408, 2130903426, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529,
            2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903539,
            2130903540, 2130903541, 2130903542, 2130903543, 2130903565, 2130903673, 2130903674, 2130903675, 2130903676,
            2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685,
            2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903692, 2130903693, 2130903694, 2130903695,
            2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704,
            2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713,
            2130903715, 2130903716, 2130903717, 2130903718, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
            2130903725, 2130903726, 2130903727, 2130903728, 2130903731, 2130903736, 2130903904, 2130903905, 2130903950,
            2130903957, 2130903962, 2130903976, 2130904298, 2130904300 };

    public static final int[] styleable_42 = { 2130903653, 2130904108 };

    /**
     * Seven ascending entries. Its first value matches the single entry of styleable_2.
     */
    public static final int[] styleable_43 = { 16842931, 2130903668, 2130903669, 2130903670, 2130903719, 2130903729,
            2130903730 };

    public static final int[] styleable_44 = { 2130903102, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390,
            2130903391, 2130903393, 2130903394, 2130903395, 2130903852 };

    public static final int[] styleable_45 = { 2130903100, 2130903101, 2130903129, 2130903292, 2130903431, 2130903562,
            2130904080, 2130904232 };

    /**
     * Its single value, 2130903446, also appears in styleable_1, styleable_11, styleable_22,
     * styleable_47, styleable_49, styleable_74, styleable_99, styleable_101, styleable_113 and
     * styleable_120.
     */
    public static final int[] styleable_46 = { 2130903446 };

    public static final int[] styleable_47 = { 2130903283, 2130903446, 2130903485, 2130903486, 2130903575, 2130904058,
            2130904062 };

    /**
     * Two consecutive values. The first is also the sole entry of styleable_50.
     */
    public static final int[] styleable_48 = { 2130903133, 2130903134 };

    public static final int[] styleable_49 = { 16842766, 2130903121, 2130903122, 2130903148, 2130903446, 2130903462,
            2130903502, 2130903503, 2130903575, 2130903587, 2130903827, 2130903971, 2130903998, 2130904041, 2130904049,
            2130904058, 2130904317 };

    public static final int[] styleable_50 = { 2130903133 };

    public static final int[] styleable_51 = { 2130903643, 2130903742 };

    /**
     * Seven values running from 2130903546 to 2130903552 with no gaps, so entry i equals
     * 2130903546 + i for i from 0 to 6.
     */
    public static final int[] styleable_52 = { 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551,
            2130903552 };

    public static final int[] styleable_53 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903544, 2130903553,
            2130903554, 2130903555, 2130904305 };

    public static final int[] styleable_54 = { 16843017, 16843264, 2130903558 };

    /**
     * Three entries. styleable_56 holds the same values without the middle one, so index 1 reads
     * 16842960 here but 16842961 there.
     */
    public static final int[] styleable_55 = { 16842755, 16842960, 16842961 };

    public static final int[] styleable_56 = { 16842755, 16842961 };

    public static final int[] styleable_57 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051 };

    public static final int[] styleable_58 = { 16843173, 16844052 };

    public static final int[] styleable_59 = { 2130903089, 2130903145, 2130903168, 2130903360, 2130903383, 2130903602,
            2130903603, 2130903604, 2130903605, 2130903933, 2130904001, 2130904002, 2130904003, 2130904331 };

    /**
     * These seven values appear in the same order as entries 14 through 20 of styleable_24.
     */
    public static final int[] styleable_60 = { 2130903767, 2130903768, 2130903769, 2130903935, 2130903937, 2130903938,
            2130903941 };

    public static final int[] styleable_61 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130903385, 2130903561, 2130903904, 2130903906,
            2130904295, 2130904298, 2130904300 };

    /**
     * 21 entries. The first 16 match styleable_64 entry for entry; the tail here runs 2130904333
     * to 2130904337, while styleable_64 runs 2130904332 to 2130904336.
     */
    public static final int[] styleable_62 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903385, 2130903561, 2130903904, 2130903906, 2130904298, 2130904300,
            2130904333, 2130904334, 2130904335, 2130904336, 2130904337 };

    public static final int[] styleable_63 = { 2130903385, 2130903426, 2130903561, 2130903651, 2130903906, 2130903950,
            2130903952, 2130903953, 2130903954, 2130903955, 2130904072, 2130904298 };

    /**
     * Entry 16 is 2130904332 here but 2130904333 in styleable_62, and every later entry is
     * likewise offset by one value between the two arrays.
     */
    public static final int[] styleable_64 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903385, 2130903561, 2130903904, 2130903906, 2130904298, 2130904300,
            2130904332, 2130904333, 2130904334, 2130904335, 2130904336 };

    public static final int[] styleable_65 = { 2130903561, 2130903906, 2130903907, 2130903908, 2130903923, 2130903925,
            2130903926, 2130904302, 2130904303, 2130904304, 2130904326, 2130904327, 2130904328 };

    /**
     * Also built around the run starting at 2130903673, but it skips 2130903707, which
     * styleable_38, styleable_39 and styleable_41 include. Positions after that gap are shifted by
     * one relative to those arrays.
     */
    public static final int[] styleable_66 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843701, 16843702, 2130903130, 2130903131, 2130903132, 2130903218, 2130903341, 2130903342, 2130903565,
            2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681,
            2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690,
            2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699,
            2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903708, 2130903709,
            2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718,
            2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728,
            2130903731, 2130903736, 2130903826, 2130903830, 2130903853, 2130903857 };

    public static final int[] styleable_67 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130903414, 2130903419,
            2130903832, 2130904057 };

    /**
     * Four entries. The first value matches the single entry of styleable_2.
     */
    public static final int[] styleable_68 = { 16842931, 16842996, 16842997, 16843137 };

    public static final int[] styleable_69 = { 2130903608, 2130903612 };

    public static final int[] styleable_70 = { 16843436, 16843437 };

    /**
     * Four consecutive values, 2130903114 through 2130903117.
     */
    public static final int[] styleable_71 = { 2130903114, 2130903115, 2130903116, 2130903117 };

    /**
     * Six consecutive values, 2130903777 through 2130903782.
     */
    public static final int[] styleable_72 = { 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782 };

    public static final int[] styleable_73 = { 16843296, 16843916, 2130904065, 2130904066, 2130904067, 2130904068 };

    /**
     * 22 ascending entries. Entries 1 to 4 are the same four values that open styleable_77.
     */
    public static final int[] styleable_74 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903121,
            2130903122, 2130903369, 2130903446, 2130903588, 2130903590, 2130903591, 2130903592, 2130903594, 2130903595,
            2130903998, 2130904041, 2130904049, 2130904111, 2130904112, 2130904269 };

    public static final int[] styleable_75 = { 16842766, 2130903223, 2130904038, 2130904071 };

    public static final int[] styleable_76 = { 16843277, 2130903397, 2130903398, 2130903399, 2130903400, 2130903919,
            2130903981, 2130904349, 2130904350, 2130904351 };

    public static final int[] styleable_77 = { 16843191, 16843192, 16843193, 16843194, 2130903624, 2130903636, 2130903637,
            2130903644, 2130903645, 2130903649 };

    public static final int[] styleable_78 = { 16843237, 2130903200, 2130903225, 2130903227, 2130903228, 2130903229,
            2130903230, 2130903998, 2130904041, 2130904049, 2130904102, 2130904111, 2130904112 };

    /**
     * Eleven ascending entries. They include both values of styleable_82 and the single value of
     * styleable_127.
     */
    public static final int[] styleable_79 = { 16843015, 2130903174, 2130903176, 2130903178, 2130903179, 2130903184,
            2130903217, 2130903232, 2130903464, 2130903471, 2130904319 };

    public static final int[] styleable_80 = { 2130904103, 2130904104 };

    public static final int[] styleable_81 = { 2130903415, 2130903417, 2130903418, 2130903420, 2130903659 };

    public static final int[] styleable_82 = { 2130903184, 2130904319 };

    /**
     * These two values occur side by side in styleable_24, styleable_29, styleable_49,
     * styleable_74, styleable_78, styleable_101, styleable_116, styleable_117, styleable_120 and
     * styleable_132.
     */
    public static final int[] styleable_83 = { 2130904041, 2130904049 };

    public static final int[] styleable_84 = { 2130904235, 2130904236, 2130904237, 2130904288, 2130904289, 2130904290 };

    /**
     * Differs from styleable_86 only in its first entry; entries 1 and 2 are the same in both.
     */
    public static final int[] styleable_85 = { 16843958, 16844159, 2130903741 };

    public static final int[] styleable_86 = { 16842804, 16844159, 2130903741 };

    public static final int[] styleable_87 = { 2130903271, 2130903652 };

    public static final int[] styleable_88 = { 2130903761, 2130903763, 2130903913, 2130904120, 2130904255 };

    /**
     * Five of these six values also occur in styleable_90; 16843232 does not.
     */
    public static final int[] styleable_89 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

    /**
     * 23 ascending entries: thirteen small values followed by ten large ones.
     */
    public static final int[] styleable_90 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903088,
            2130903345, 2130903594, 2130903595, 2130903922, 2130904055, 2130904278 };

    public static final int[] styleable_91 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130903970, 2130904113 };

    /**
     * Six consecutive values, 2130903858 through 2130903863.
     */
    public static final int[] styleable_92 = { 2130903858, 2130903859, 2130903860, 2130903861, 2130903862, 2130903863 };

    public static final int[] styleable_93 = { 2130903091, 2130903094, 2130903426, 2130903903, 2130903905, 2130903950,
            2130903974, 2130903975, 2130903976, 2130904298 };

    public static final int[] styleable_94 = { 2130903924, 2130903927 };

    public static final int[] styleable_95 = { 2130903098, 2130903384, 2130903665, 2130903864, 2130903904, 2130904059 };

    public static final int[] styleable_96 = { 2130903401, 2130903666 };

    /**
     * Three consecutive values, 2130904163 through 2130904165.
     */
    public static final int[] styleable_97 = { 2130904163, 2130904164, 2130904165 };

    public static final int[] styleable_98 = { 16843093, 16843097, 16843173, 2130903766, 2130904041 };

    public static final int[] styleable_99 = { 2130903121, 2130903446, 2130903622, 2130903623, 2130903628, 2130903629,
            2130903633, 2130903634, 2130903635, 2130903647, 2130903648, 2130903649, 2130903657, 2130903849 };

    public static final int[] styleable_100 = { 2130903568, 2130903631, 2130903851, 2130903935, 2130903941 };

    /**
     * 35 ascending entries, valid indices 0 to 34. 2130903636 through 2130903642 form an unbroken
     * run of seven.
     */
    public static final int[] styleable_101 = { 16842931, 16842964, 16842973, 16843039, 2130903151, 2130903417,
            2130903418, 2130903437, 2130903446, 2130903568, 2130903623, 2130903625, 2130903627, 2130903628, 2130903629,
            2130903630, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642,
            2130903646, 2130903649, 2130903650, 2130903849, 2130904041, 2130904049, 2130904114, 2130904115, 2130904116,
            2130904117, 2130904279 };

    public static final int[] styleable_102 = { 2130903268, 2130904162 };

    public static final int[] styleable_103 = { 2130903103, 2130903423, 2130903424, 2130903425, 2130903740, 2130903822,
            2130903829, 2130903909, 2130903917, 2130903929, 2130903999, 2130904084, 2130904085, 2130904086, 2130904087,
            2130904088, 2130904280, 2130904281, 2130904282 };

    public static final int[] styleable_104 = { 16843126, 16843465, 2130903932 };

    public static final int[] styleable_105 = { 2130904099 };

    public static final int[] styleable_106 = { 16842972, 16843551, 2130903707, 2130903904, 2130904329 };

    /**
     * Its single value also appears in styleable_33.
     */
    public static final int[] styleable_107 = { 2130903805 };

    public static final int[] styleable_108 = { 2130903855, 2130904321 };

    public static final int[] styleable_109 = { 2130903934, 2130903940 };

    public static final int[] styleable_110 = { 16842948, 16842987, 16842993, 2130903504, 2130903505, 2130903506,
            2130903507, 2130903508, 2130903667, 2130903997, 2130904079, 2130904090 };

    public static final int[] styleable_111 = { 2130903617 };

    public static final int[] styleable_112 = { 2130903140 };

    public static final int[] styleable_113 = { 16842804, 16843087, 16843088, 2130903402, 2130903404, 2130903446,
            2130903557, 2130903576, 2130903913, 2130904111, 2130904112, 2130904253 };

    /**
     * 27 ascending entries: seven small values, then twenty large ones.
     */
    public static final int[] styleable_114 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130903092, 2130903093, 2130903105, 2130903273, 2130903335, 2130903403, 2130903564, 2130903568, 2130903576,
            2130903596, 2130903664, 2130903977, 2130903978, 2130904028, 2130904029, 2130904030, 2130904118, 2130904127,
            2130904318, 2130904330 };

    /**
     * Ten ascending values spanning 2130903364 to 2130903374 with only 2130903369 left out, so
     * entries from index 5 on equal 2130903365 + index.
     */
    public static final int[] styleable_115 = { 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903370,
            2130903371, 2130903372, 2130903373, 2130903374 };

    public static final int[] styleable_116 = { 2130903352, 2130903353, 2130903354, 2130903355, 2130903356, 2130903357,
            2130903358, 2130904041, 2130904049, 2130904111, 2130904112 };

    public static final int[] styleable_117 = { 16843039, 16843040, 16843840, 2130903121, 2130903135, 2130903363,
            2130904041, 2130904049 };

    public static final int[] styleable_118 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130903566,
            2130903567, 2130903655, 2130903656, 2130903856, 2130904233, 2130904234, 2130904238, 2130904239, 2130904240,
            2130904244, 2130904245, 2130904246, 2130904250, 2130904284, 2130904285, 2130904286, 2130904291 };

    public static final int[] styleable_119 = { 2130904074, 2130904075, 2130904076 };

    public static final int[] styleable_120 = { 16843039, 2130903076, 2130903095, 2130903118, 2130903121, 2130903122,
            2130903446, 2130903823, 2130904041, 2130904049 };

    public static final int[] styleable_121 = { 16842930, 16843126, 16843131, 16843362, 2130903965 };

    /**
     * Its second value, 2130903343, is also the first entry of styleable_138.
     */
    public static final int[] styleable_122 = { 16842960, 2130903343 };

    /**
     * Same contents as styleable_8. A change made to either declaration is not reflected in the
     * other.
     */
    public static final int[] styleable_123 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

    public static final int[] styleable_124 = { 16843161 };

    public static final int[] styleable_125 = { 2130903405 };

    public static final int[] styleable_126 = { 16843044, 16843045, 16843074, 2130904060, 2130904083, 2130904129,
            2130904130, 2130904132, 2130904241, 2130904242, 2130904243, 2130904283, 2130904293, 2130904294 };

    public static final int[] styleable_127 = { 2130904319 };

    public static final int[] styleable_128 = { 16842754, 16842994, 16843087 };

    /**
     * 27 ascending values spanning 2130904133 to 2130904161, with 2130904155 and 2130904158 left
     * out. Entries 0 to 21 equal 2130904133 + index; after each gap the offset grows by one.
     */
    public static final int[] styleable_129 = { 2130904133, 2130904134, 2130904135, 2130904136, 2130904137, 2130904138,
            2130904139, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144, 2130904145, 2130904146, 2130904147,
            2130904148, 2130904149, 2130904150, 2130904151, 2130904152, 2130904153, 2130904154, 2130904156, 2130904157,
            2130904159, 2130904160, 2130904161 };

    /**
     * Sixteen ascending entries. Its last four match the last four of styleable_18.
     */
    public static final int[] styleable_130 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130903545, 2130903554, 2130904166, 2130904221 };

    public static final int[] styleable_131 = { 2130904216 };

    public static final int[] styleable_132 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164,
            2130903165, 2130903166, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903382, 2130903452,
            2130903453, 2130903454, 2130903455, 2130903456, 2130903457, 2130903458, 2130903459, 2130903465, 2130903466,
            2130903467, 2130903468, 2130903469, 2130903470, 2130903472, 2130903473, 2130903476, 2130903570, 2130903571,
            2130903572, 2130903573, 2130903579, 2130903580, 2130903581, 2130903582, 2130903945, 2130903946, 2130903947,
            2130903948, 2130903949, 2130903958, 2130903959, 2130903960, 2130903967, 2130903968, 2130903969, 2130904041,
            2130904049, 2130904092, 2130904093, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904124,
            2130904125, 2130904126 };

    public static final int[] styleable_133 = { 16842804, 2130903460, 2130903461 };

    /**
     * 30 ascending entries. Its run 2130903346 through 2130903351 also appears in styleable_1, at
     * entries 5 to 10 here and entries 3 to 8 there.
     */
    public static final int[] styleable_134 = { 16842927, 16843072, 2130903175, 2130903281, 2130903282, 2130903346,
            2130903347, 2130903348, 2130903349, 2130903350, 2130903351, 2130903760, 2130903762, 2130903824, 2130903849,
            2130903911, 2130903912, 2130903965, 2130904119, 2130904121, 2130904122, 2130904254, 2130904258, 2130904259,
            2130904260, 2130904261, 2130904262, 2130904263, 2130904265, 2130904266 };

    public static final int[] styleable_135 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130903121 };

    /**
     * Twelve ascending entries, all of which also occur in styleable_61.
     */
    public static final int[] styleable_136 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130904295 };

    public static final int[] styleable_137 = { 16842960, 2130903111, 2130903339, 2130903340, 2130903441, 2130903666,
            2130903901, 2130903950, 2130904091, 2130904296, 2130904299 };

    public static final int[] styleable_138 = { 2130903343, 2130903990, 2130903991, 2130903992, 2130903993 };

    public static final int[] styleable_139 = { 16842752, 16842970, 2130903936, 2130903939, 2130904231 };

    public static final int[] styleable_140 = { 16842964, 2130903121, 2130903122 };

    public static final int[] styleable_141 = { 16842948 };

    /**
     * The last field. Its three values ascend, and its first value also opens styleable_122 and
     * styleable_137.
     */
    public static final int[] styleable_142 = { 16842960, 16842994, 16842995 };
}
