/*
 * Defines eighteen GPU photo filter presets and their display names, and maps a numeric id to a
 * freshly built GPUImageFilterGroup. FILTER_ARRAY gives one name per preset, and getFilterById
 * switches on a 1-based id to pick one of the createDemoFilter factories. Each factory chains
 * GpuImageFilterBuilder calls, so its stages run in the order written and each stage works on the
 * previous stage's output; reordering calls changes the result. Tone-curve control points are
 * written on a 0–255 scale and rescaled by the builder. The Context argument is what lets some
 * factories load drawable resources for their blend layers.
 */
package callara.client.android.petstar.ui.media.photo.filter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;

import callara.client.android.petstar.R;

import jp.co.cyberagent.android.filter.GPUImageFilterGroup;

public class FilterUtils {
    /**
     * Display names in id order: the name at index i is paired with id i+1 by
     * FilterManager.getAllFilters. Its 18 entries line up with switch cases 1 to 18 in
     * getFilterById, so inserting or reordering a name shifts which preset and icon it is shown
     * with.
     */
    public static final String[] FILTER_ARRAY = new String[] {
            "功夫神犬",
            "神犬当家",
            "狗的生活",
            "狗的难题",
            "亿万神犬",
            "家有跳狗",
            "长毛狗",
            "护宝巴迪",
            "小狗波图",
            "小猫奇缘",
            "旺旺心语",
            "102真狗",
            "小犬当家",
            "狗狗心事",
            "豆柴小犬",
            "神犬侦探",
            "闪电狗",
            "酷狗大圣"
    };

    /**
     * Seven stages: a Multiply blend with a solid-colour layer first, then hue, brightness 0.06,
     * contrast 1.08, a tone curve setting all four curves (composite, red, green, blue), a second
     * composite-only curve, and saturation 0.7 last, which mutes colour after the curves. This is
     * also the preset getFilterById returns for any id outside 1 to 18.
     */
    public static GPUImageFilterGroup createDemoFilter1(Context context) {

        // Control points reach the filter divided by 255. For example, (78, 69) becomes about
        // (0.306, 0.271), so every coordinate must stay within 0 to 255 to land in the filter's
        // 0–1 range.
        return new GpuImageFilterBuilder()
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.Multiply, 0x19FFBB72)
                .addHueFilter(353)
                .addBrightness(0.06f)
                .addContrast(1.08f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(78, 69),
                                new Point(169, 177),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(71, 78),
                                new Point(168, 171),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(74, 69),
                                new Point(164, 167),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(79, 73),
                                new Point(164, 163),
                                new Point(255, 255)
                        }
                )
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(158, 174),
                                new Point(255, 255)
                        },
                        null, null, null)
                .addSaturation(0.7f)
                .build();
    }

    /**
     * No blend layer here. The chain is hue, a slight darkening with brightness -0.04, a
     * four-channel tone curve, and then a composite curve. That last curve's first point is (14,
     * 0), so it starts above input zero, and points such as (53, 109) and (143, 209) lie above the
     * diagonal and lift shadows and mid-tones.
     */
    public static GPUImageFilterGroup createDemoFilter2(Context context) {

        return new GpuImageFilterBuilder()
                .addHueFilter(352)
                .addBrightness(-0.04f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(98, 67),
                                new Point(181, 178),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(81, 71),
                                new Point(163, 159),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(89, 83),
                                new Point(162, 154),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(85, 84),
                                new Point(159, 164),
                                new Point(255, 255)
                        }
                )
                .addToneCurveFilter(new Point[]{
                                new Point(14, 0),
                                new Point(53, 109),
                                new Point(143, 209),
                                new Point(255, 255)
                        },
                        null, null, null)
                .build();
    }

    /**
     * The HardLight blend with a solid colour comes first, so every later stage acts on the
     * blended image: hue, brightness 0.027, a strong contrast of 1.3 and a single four-channel
     * tone curve. Saturation 1.2 ends the chain and boosts the colour of the final result.
     */
    public static GPUImageFilterGroup createDemoFilter3(Context context) {

        return new GpuImageFilterBuilder()
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.HardLight, 0x23007F9F)
                .addHueFilter(355)
                .addBrightness(0.027f)
                .addContrast(1.3f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(78, 81),
                                new Point(171, 164),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(83, 85),
                                new Point(155, 169),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(72, 79),
                                new Point(163, 173),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(70, 75),
                                new Point(159, 184),
                                new Point(255, 255)
                        }
                )
                .addSaturation(1.2f)
                .build();
    }

    /**
     * The blend is the last stage before build. The Screen layer, drawn from
     * R.drawable.shape_e7200c at alpha 0x7a (122 of 255), is therefore laid over an image already
     * shaped by brightness 0.03, contrast 1.068 and both tone curves, and is not itself changed by
     * them.
     */
    public static GPUImageFilterGroup createDemoFilter4(Context context) {

        return new GpuImageFilterBuilder()
                .addBrightness(0.03f)
                .addContrast(1.068f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(95, 72),
                                new Point(178, 184),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(79, 87),
                                new Point(166, 172),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(79, 86),
                                new Point(162, 176),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(80, 97),
                                new Point(157, 201),
                                new Point(255, 255)
                        })
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(64, 89),
                                new Point(161, 191),
                                new Point(255, 255)
                        },
                        null, null, null)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.Screen,
                        ContextCompat.getDrawable(context, R.drawable.shape_e7200c), 0x7a)
                .build();
    }

    /**
     * Starts straight away with a single tone curve that sets the composite, red and blue curves
     * and passes null for green, leaving green's setter uncalled. The composite curve starts at
     * (44, 0) and the red curve ends at (242, 255). Saturation 1.18, hue and contrast 1.08 follow,
     * so they act on the curved result.
     */
    public static GPUImageFilterGroup createDemoFilter5(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(44, 0),
                                new Point(77, 79),
                                new Point(167, 202),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(124, 117),
                                new Point(242, 255)
                        }, null,
                        new Point[]{
                                new Point(0, 0),
                                new Point(45, 27),
                                new Point(102, 112),
                                new Point(255, 255)
                        })
                .addSaturation(1.18f)
                .addHueFilter(354)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Two curve stages. The first is a composite-only lift through (184, 220). The second pairs a
     * two-point composite line from (43, 0) to (255, 255) with red and blue curves and leaves
     * green null; its blue curve starts at (0, 35). Saturation 1.25 and contrast 1.08 finish the
     * chain.
     */
    public static GPUImageFilterGroup createDemoFilter6(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(184, 220),
                                new Point(255, 255)
                        }, null, null, null)
                .addToneCurveFilter(new Point[]{
                                new Point(43, 0),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(15, 29),
                                new Point(75, 82),
                                new Point(255, 255)
                        }, null,
                        new Point[]{
                                new Point(0, 35),
                                new Point(160, 188),
                                new Point(255, 255)
                        })
                .addSaturation(1.25f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Hue and desaturation to 0.57 run before the curve, so the curve stage sees colour that is
     * already muted. The single curve sets only composite and red and leaves green and blue unset.
     * Red's endpoints (0, 12) and (255, 247) keep its output between 12 and 247 at the extremes.
     * Contrast 1.04 comes last.
     */
    public static GPUImageFilterGroup createDemoFilter7(Context context) {

        return new GpuImageFilterBuilder()
                .addHueFilter(3)
                .addSaturation(0.57f)
                .addToneCurveFilter(new Point[]{
                                new Point(44, 0),
                                new Point(196, 214),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 12),
                                new Point(91, 101),
                                new Point(255, 247)
                        },
                        null, null)
                .addContrast(1.04f)
                .build();
    }

    /**
     * Opens with a HardLight blend of the R.drawable.shape_ffeab1 drawable at alpha 0xa3 (163 of
     * 255). Brightness 0.01, a strong contrast of 1.36 and one four-channel tone curve follow.
     * There is no hue or saturation stage in this chain.
     */
    public static GPUImageFilterGroup createDemoFilter8(Context context) {

        return new GpuImageFilterBuilder()
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.HardLight,
                        ContextCompat.getDrawable(context, R.drawable.shape_ffeab1), 0xa3)
                .addBrightness(0.01f)
                .addContrast(1.36f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(71, 83),
                                new Point(167, 168),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(78, 95),
                                new Point(155, 163),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(95, 78),
                                new Point(173, 155),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(95, 83),
                                new Point(175, 149),
                                new Point(255, 255)
                        }
                )
                .build();
    }

    /**
     * A composite lift through (172, 191) comes first, then hue and saturation 0.82, then a curve
     * with composite points from (33, 0) to (255, 246) plus a blue curve, with red and green
     * unset, and contrast 1.08 last. The hue and saturation steps sit between the two curves, so
     * moving them changes which curve sees the adjusted colour.
     */
    public static GPUImageFilterGroup createDemoFilter9(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(172, 191),
                                new Point(255, 255)
                        }, null, null, null)
                .addHueFilter(354)
                .addSaturation(0.82f)
                .addToneCurveFilter(new Point[]{
                                new Point(33, 0),
                                new Point(169, 176),
                                new Point(255, 246)
                        }, null, null,
                        new Point[]{
                                new Point(0, 0),
                                new Point(181, 173),
                                new Point(255, 255)
                        })
                .addContrast(1.08f)
                .build();
    }

    /**
     * A SoftLight blend of R.drawable.shape_ff4040 at full alpha 0xff sits between two curve
     * stages. The first curve, through (106, 155), brightens the photo before blending. The second
     * applies a composite line starting at (53, 0) and a blue line starting at (0, 25) to the
     * blended image, before saturation 0.87 and contrast 1.08.
     */
    public static GPUImageFilterGroup createDemoFilter10(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(106, 155),
                                new Point(255, 255)
                        }, null, null, null)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight,
                        ContextCompat.getDrawable(context, R.drawable.shape_ff4040), 0xff)
                .addToneCurveFilter(new Point[]{
                                new Point(53, 0),
                                new Point(255, 255)
                        }, null, null,
                        new Point[]{
                                new Point(0, 25),
                                new Point(255, 255)
                        })
                .addSaturation(0.87f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Follows filter 1's order without the hue and brightness stages: a Multiply colour blend,
     * contrast 1.12, a four-channel curve, a composite curve through (78, 116) and (150, 178), and
     * saturation 0.7.
     */
    public static GPUImageFilterGroup createDemoFilter11(Context context) {

        return new GpuImageFilterBuilder()
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.Multiply, 0x38FF3D29)
                .addContrast(1.12f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(85, 70),
                                new Point(157, 182),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(80, 82),
                                new Point(155, 159),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(79, 71),
                                new Point(173, 170),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(96, 81),
                                new Point(183, 180),
                                new Point(255, 255)
                        }
                )
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(78, 116),
                                new Point(150, 178),
                                new Point(255, 255)
                        },
                        null, null, null)
                .addSaturation(0.7f)
                .build();
    }

    /**
     * A curve on composite and red comes first, then saturation 0.95, then a SoftLight blend of
     * the R.drawable.filter_snow drawable at full alpha, and contrast 1.04 last. The drawable is
     * first drawn stretched into the builder's 1440 by 960 layer bitmap, so its pattern is laid
     * out at that size before blending.
     */
    public static GPUImageFilterGroup createDemoFilter12(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(21, 0),
                                new Point(165, 194),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(210, 216),
                                new Point(255, 255)
                        }, null, null)
                .addSaturation(0.95f)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight,
                        ContextCompat.getDrawable(context, R.drawable.filter_snow), 0xff)
                .addContrast(1.04f)
                .build();
    }

    /**
     * Only two curve stages and contrast. The first stage is a composite lift through (69, 94).
     * The second sets a composite line starting at (36, 0), a red curve starting at (0, 7) and a
     * blue curve, and leaves green unset.
     */
    public static GPUImageFilterGroup createDemoFilter13(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(69, 94),
                                new Point(255, 255)
                        }, null, null, null)
                .addToneCurveFilter(new Point[]{
                                new Point(36, 0),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 7),
                                new Point(118, 132),
                                new Point(197, 213),
                                new Point(255, 255)
                        }, null,
                        new Point[]{
                                new Point(0, 0),
                                new Point(197, 213),
                                new Point(191, 211),
                                new Point(255, 255)
                        })
                .addContrast(1.08f)
                .build();
    }

    /**
     * A Screen blend of R.drawable.shape_ff7cfa at full alpha comes first, then hue, brightness
     * -0.07, contrast 1.196, a four-channel curve, a composite lift through (83, 138) and
     * saturation 0.8. That makes seven stages, the same count as filter 1.
     */
    public static GPUImageFilterGroup createDemoFilter14(Context context) {

        return new GpuImageFilterBuilder()
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.Screen,
                        ContextCompat.getDrawable(context, R.drawable.shape_ff7cfa), 0xff)
                .addHueFilter(5)
                .addBrightness(-0.07f)
                .addContrast(1.196f)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(74, 71),
                                new Point(168, 170),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(85, 79),
                                new Point(160, 165),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(93, 74),
                                new Point(176, 164),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(84, 86),
                                new Point(157, 177),
                                new Point(255, 255)
                        })
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(83, 138),
                                new Point(255, 255)
                        }, null, null, null)
                .addSaturation(0.8f)
                .build();
    }

    /**
     * A composite-only curve ending at (255, 242) comes first, then a curve that sets all four
     * channels. In that curve, green ends at (255, 244), so the top of both ranges is pulled below
     * full value, and blue starts at (0, 27). Hue, saturation 0.88 and contrast 1.08 follow.
     */
    public static GPUImageFilterGroup createDemoFilter15(Context context) {
        return new GpuImageFilterBuilder()
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(54, 56),
                                new Point(113, 151),
                                new Point(255, 242)
                        }, null, null, null)
                .addToneCurveFilter(new Point[]{
                                new Point(29, 0),
                                new Point(255, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(77, 62),
                                new Point(212, 217),
                                new Point(250, 255)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(59, 60),
                                new Point(134, 123),
                                new Point(255, 244)
                        },
                        new Point[]{
                                new Point(0, 27),
                                new Point(255, 255)
                        })
                .addHueFilter(14)
                .addSaturation(0.88f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * The SoftLight colour blend sits after a composite lift through (142, 202) and before
     * saturation 0.75 and brightness 0.01. Next comes a curve that leaves red unset and maps input
     * 255 to 248 on green and blue, and contrast 1.04 ends the chain.
     */
    public static GPUImageFilterGroup createDemoFilter16(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(142, 202),
                                new Point(255, 255)
                        }, null, null, null)
                .addBlendWithColor(GpuImageFilterBuilder.BlendType.SoftLight, 0xB2044E00)
                .addSaturation(0.75f)
                .addBrightness(0.01f)
                .addToneCurveFilter(new Point[]{
                                new Point(40, 0),
                                new Point(255, 255)
                        }, null,
                        new Point[]{
                                new Point(0, 0),
                                new Point(255, 248)
                        },
                        new Point[]{
                                new Point(0, 0),
                                new Point(255, 248)
                        })
                .addContrast(1.04f)
                .build();
    }

    /**
     * Three curve stages run in a row, the third setting only composite and green, followed by hue
     * and then two contrast stages, 1.04 and 1.08. Each stage is a separate pass in the group, so
     * the second contrast works on the output of the first.
     */
    public static GPUImageFilterGroup createDemoFilter17(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(42, 76),
                                new Point(160, 205),
                                new Point(255, 255)
                        },
                        null, null, null)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(23, 20),
                                new Point(255, 255)
                        },
                        null, null, null)
                .addToneCurveFilter(new Point[]{
                                new Point(48, 0),
                                new Point(255, 255)
                        }, null,
                        new Point[]{
                                new Point(2, 7),
                                new Point(17, 32),
                                new Point(66, 82),
                                new Point(255, 255)
                        },
                        null)
                .addHueFilter(352)
                .addContrast(1.04f)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Three curve stages come first: two composite-only curves, then one with composite points
     * from (60, 0) to (247, 255) plus a blue line from (0, 25). Saturation 0.8 follows, then a
     * SoftLight blend of R.drawable.shape_e83332_573dad_f447ff at alpha 0xB3 (179 of 255), with
     * contrast 1.08 last.
     */
    public static GPUImageFilterGroup createDemoFilter18(Context context) {

        return new GpuImageFilterBuilder()
                .addToneCurveFilter(new Point[]{
                                new Point(0, 0),
                                new Point(91, 120),
                                new Point(156, 177),
                                new Point(255, 255)
                        }, null, null, null)
                .addToneCurveFilter(
                        new Point[]{
                                new Point(0, 0),
                                new Point(38, 38),
                                new Point(205, 225),
                                new Point(255, 255)
                        }, null, null, null)
                .addToneCurveFilter(new Point[]{
                                new Point(60, 0),
                                new Point(247, 255)
                        }, null, null,
                        new Point[]{
                                new Point(0, 25),
                                new Point(255, 255)
                        })
                .addSaturation(0.8f)
                .addBlendWithDrawable(GpuImageFilterBuilder.BlendType.SoftLight,
                        ContextCompat.getDrawable(context, R.drawable.shape_e83332_573dad_f447ff), 0xB3)
                .addContrast(1.08f)
                .build();
    }

    /**
     * Maps a 1-based id, as assigned by FilterManager.getAllFilters, to its factory. Any other
     * value, including 0, negatives or 19 and up, falls to the default and yields filter 1, so an
     * unknown id produces no error. Each call runs a factory afresh, building a new group with new
     * layer bitmaps.
     */
    public static GPUImageFilterGroup getFilterById(Context context, int id) {
        GPUImageFilterGroup gpuImageFilterGroup;

        switch (id) {
            case 1:
                gpuImageFilterGroup = createDemoFilter1(context);
                break;
            case 2:
                gpuImageFilterGroup = createDemoFilter2(context);
                break;
            case 3:
                gpuImageFilterGroup = createDemoFilter3(context);
                break;
            case 4:
                gpuImageFilterGroup = createDemoFilter4(context);
                break;
            case 5:
                gpuImageFilterGroup = createDemoFilter5(context);
                break;
            case 6:
                gpuImageFilterGroup = createDemoFilter6(context);
                break;
            case 7:
                gpuImageFilterGroup = createDemoFilter7(context);
                break;
            case 8:
                gpuImageFilterGroup = createDemoFilter8(context);
                break;
            case 9:
                gpuImageFilterGroup = createDemoFilter9(context);
                break;
            case 10:
                gpuImageFilterGroup = createDemoFilter10(context);
                break;
            case 11:
                gpuImageFilterGroup = createDemoFilter11(context);
                break;
            case 12:
                gpuImageFilterGroup = createDemoFilter12(context);
                break;
            case 13:
                gpuImageFilterGroup = createDemoFilter13(context);
                break;
            case 14:
                gpuImageFilterGroup = createDemoFilter14(context);
                break;
            case 15:
                gpuImageFilterGroup = createDemoFilter15(context);
                break;
            case 16:
                gpuImageFilterGroup = createDemoFilter16(context);
                break;
            case 17:
                gpuImageFilterGroup = createDemoFilter17(context);
                break;
            case 18:
                gpuImageFilterGroup = createDemoFilter18(context);
                break;
            default:
                gpuImageFilterGroup = createDemoFilter1(context);
                break;
        }

        return gpuImageFilterGroup;

    }
}
