/*
 * Integer trigonometry in whole degrees from lookup tables scaled by 1024. cos and sin wrap the
 * angle into 0..359, read a 0..90 degree cosine entry mirrored and signed by quadrant, and scale
 * it by vresult; atan2 returns the first table angle whose tangent reaches the given ratio, placed
 * in the matching quadrant.
 */
package app.scene;

public final class Trig
{
    // 查表法实现三角函数，角度以度为单位，360度为一个圆，
    // 表中的值为函数值放大1024倍后的整数

    // 余弦值表
    private static int[] vecCos = {
                1024 ,  1024 ,  1023 ,  1023 ,
                1022 ,  1020 ,  1018 ,  1016 ,
                1014 ,  1011 ,  1008 ,  1005 ,
                1002 ,   998 ,   994 ,   989 ,
                 984 ,   979 ,   974 ,   968 ,
                 962 ,   956 ,   949 ,   943 ,
                 935 ,   928 ,   920 ,   912 ,
                 904 ,   896 ,   887 ,   878 ,
                 868 ,   859 ,   849 ,   839 ,
                 828 ,   818 ,   807 ,   796 ,
                 784 ,   773 ,   761 ,   749 ,
                 737 ,   724 ,   711 ,   698 ,
                 685 ,   672 ,   658 ,   644 ,
                 630 ,   616 ,   602 ,   587 ,
                 573 ,   558 ,   543 ,   527 ,
                 512 ,   496 ,   481 ,   465 ,
                 449 ,   433 ,   416 ,   400 ,
                 384 ,   367 ,   350 ,   333 ,
                 316 ,   299 ,   282 ,   265 ,
                 248 ,   230 ,   213 ,   195 ,
                 178 ,   160 ,   143 ,   125 ,
                 107 ,    89 ,    71 ,    54 ,
                  36 ,    18 ,     0 ,
    };
    // 正切值表
    private static int[] vecTan = {
                   0 ,    18 ,    36 ,    54 ,
                  72 ,    90 ,   108 ,   126 ,
                 144 ,   162 ,   181 ,   199 ,
                 218 ,   236 ,   255 ,   274 ,
                 294 ,   313 ,   333 ,   353 ,
                 373 ,   393 ,   414 ,   435 ,
                 456 ,   477 ,   499 ,   522 ,
                 544 ,   568 ,   591 ,   615 ,
                 640 ,   665 ,   691 ,   717 ,
                 744 ,   772 ,   800 ,   829 ,
                 859 ,   890 ,   922 ,   955 ,
                 989 ,  1024 ,  1060 ,  1098 ,
                1137 ,  1178 ,  1220 ,  1265 ,
                1311 ,  1359 ,  1409 ,  1462 ,
                1518 ,  1577 ,  1639 ,  1704 ,
                1774 ,  1847 ,  1926 ,  2010 ,
                2100 ,  2196 ,  2300 ,  2412 ,
                2534 ,  2668 ,  2813 ,  2974 ,
                3152 ,  3349 ,  3571 ,  3822 ,
                4107 ,  4435 ,  4818 ,  5268 ,
                5807 ,  6465 ,  7286 ,  8340 ,
                9743 , 11704 , 14644 , 19539 ,
               29324 , 58665 ,
    };

    // 余弦：返回 cos(vol) * vresult
    public static int cos(int vol, int vresult)
    {
        // Negative and large values are both brought into 0..359 by the loops.
        while (vol < 0) vol += 360; // 参数为负数时转为正
        while (vol >= 360) vol -= 360; // 参数大于360时转为小于360的等效值
        int res = 0; // 结果
        // Quadrant mirroring: 120 degrees reads -vecCos[60] = -512, 200 reads -vecCos[20] and 300
        // reads vecCos[60] = 512.
        switch(vol / 90) // 根据象限选值
        {
            case 0:
                res = vecCos[vol%90];
                break;
            case 1:
                res = -vecCos[90-vol%90];
                break;
            case 2:
                res = -vecCos[vol%180];
                break;
            case 3:
                res = vecCos[90-vol%270];
                break;
        }
        // Scales by vresult and divides by 1024: cos(60, 100) is 512 * 100 >> 10 = 50. The shift
        // rounds negative results down, so cos(200, 100) gives -94, and a vresult magnitude above
        // about two million overflows the product.
        return res * vresult >> 10;
    }

    // 正弦：返回 sin(vol) * vresult
    public static int sin(int vol, int vresult)
    {
        while (vol < 0) vol += 360;
        while (vol >= 360) vol -= 360;
        int res = 0;
        switch(vol / 90)
        {
            case 0:
                // Sine is the cosine of the complement: 30 degrees reads vecCos[60] = 512.
                res = vecCos[90-vol%90];
                break;
            case 1:
                res = vecCos[vol%90];
                break;
            case 2:
                res = -vecCos[90-vol%180];
                break;
            case 3:
                res = -vecCos[vol%90];
                break;
        }
        return res * vresult >> 10;
    }

    // 反正切值，返回角度
    public static int atan2(int ord, int abs)
    {
        // A zero ord gives 90 for non-negative abs and 270 otherwise, which also keeps the
        // division below from dividing by zero.
        if (ord == 0)
        {
            if (abs >= 0) return 90;
            else return 270;
        }
        // t is |abs / ord| scaled by 1024, the same scale as vecTan; the shift overflows once abs
        // reaches 2^21 in magnitude.
        int t = Math.abs((abs << 10) / ord);
        for (int j = 0; j < 90; j++)
        {
            // Returns the first j whose tangent is at least t: ord 100 and abs 100 give t = 1024
            // and j = 45. The signs pick the quadrant, so results run 0..360, with 360 when abs is
            // negative and t rounds to 0.
            if (t <= vecTan[j])
                if (abs >= 0)
                    if (ord > 0) return j;
                    else return 180 - j;
                else
                    if (ord > 0) return 360 - j;
                    else return 180 + j;
        }
        // Ratios above vecTan[89], about 57, fall through to the vertical angle.
        if (abs >= 0) return 90;
        else return 270;
    }
}
