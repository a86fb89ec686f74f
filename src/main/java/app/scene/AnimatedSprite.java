/*
 * Draws a row of up to four images that spreads out from one point when it appears and folds back
 * when it leaves, and separately rewrites the palette of an indexed PNG held in a byte array. An
 * instance moves through state 0 (folded), 1 (appearing), 2 (spread) and 3 (exiting): start and
 * beginExit open an animation, update advances it one tick, and draw places each frame on
 * GameCanvas.graphics from state and elapsed. The static helpers find the PLTE chunk, change its
 * colors in place in the caller's array, rewrite that chunk's CRC and decode the result, returning
 * null if decoding fails.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.core.GameCanvas;

public class AnimatedSprite
{
    /**
     * draw reads indexes 0 to frameCount - 1, so the array must hold at least that many entries;
     * null entries are skipped in states 1 to 3.
     */
    private Image[] frames; // 精灵的各帧
    private int frameCount; // 帧总数
    private int frameWidth, frameHeight; // 帧宽度、高度
    private int x, y; // 位置
    /**
     * Direction 0 puts each next frame one frame width to the right, 1 one width to the left, 2
     * one height up and 3 one height down; any other value stacks all frames on the anchor point.
     */
    private int direction; // 出现或退场时帧的飞出方向
    private int span; // 出现或退场时帧的飞出范围
    private int state; // 出现、存在或退场状态
    /**
     * Counts update ticks since the current appear or exit began; draw divides it by duration to
     * scale how far the frames have spread.
     */
    private int elapsed; // 出现或退场动画的当前帧数
    private int duration; // 出现或退场动画持续的帧数

    // 构造精灵
    public AnimatedSprite(int layout, Image[] imgs, int direction)
    {
        state = 0;
        elapsed = 0;
        duration = 5;
        // Fixed at four whatever the length of imgs.
        frameCount = 4;
        frames = imgs;
        this.direction = direction; // 出现或退场时的飞出方向
        // Spacing uses the first image's size for every frame; with a null array or first image
        // the sizes stay zero and every spread offset is zero.
        if (frames != null && frames[0] != null)
        {
            // Example: 20-pixel-wide frames with direction 0 or 1 give span 20 * 4 = 80.
            span = (this.direction == 1 || this.direction == 0) ?
                    frames[0].getWidth() : frames[0].getHeight();
            span *= frameCount;
            frameWidth = frames[0].getWidth();
            frameHeight = frames[0].getHeight();
        }
        state = 0;
    }

    // 设坐标位置
    public final void setPosition(int dx, int dy)
    { x = dx; y = dy;
    }

    // 开始出现
    public final void start()
    {
        // Only a folded sprite can begin appearing, so a call during a running animation does not
        // restart it.
        if (state == 0) // 不存在状态
        { elapsed = 0; state = 1; } // 开始出现
    }

    // 开始退场
    public final void beginExit()
    {
        // Exit can only start from the fully spread state; a call while still appearing does
        // nothing.
        if (state == 2) // 存在状态
        { elapsed = 0; state = 3; } // 开始退场
    }

    // 更新动作
    public final void update()
    {
        // Must run once per frame to drive the animation: with duration 5 the fifth call after
        // start moves state 1 to 2, and the fifth after beginExit moves state 3 to 0; states 0 and
        // 2 are left unchanged.
        switch (state)
        {
            case 1: // 状态1，出现
                elapsed ++; // 动画帧数加1
                if (elapsed >= duration) // 如果动画结束
                    state = 2; // 设为状态2，即存在状态
                break;
            case 3: // 状态3，退场
                elapsed ++; // 动画帧数加1
                if (elapsed >= duration) // 如果动画结束
                    state = 0; // 设为状态0，即不存在状态
                break;
        }
    }

    // 绘制精灵
    public final void draw()
    {
        // All positions are image centers, because every draw uses HCENTER|VCENTER anchors.
        int frameX = x, frameY = y; // 每帧的初始坐标，开始时是第1帧的坐标
        int nextFrameX = 0, nextFrameY = 0; // 每两帧之间的间隔坐标
        int frameEx = 0, frameEy = 0; // 本帧的动画坐标
        switch (state)
        {
            case 0: // 状态0，不存在，或叫动画初始状态
                GameCanvas.graphics.drawImage(frames[0], x, y, Graphics.HCENTER|Graphics.VCENTER);
                break;
            case 1: // 状态1，出现
                // Drawn from last to first so that frame 0, nearest the anchor, ends up on top.
                for (int i = frameCount - 1; i >= 0; i --)
                {
                    nextFrameX = (direction == 1) ? -frameWidth :
                                    (direction == 0) ? frameWidth : 0;
                    // Frame i sits i steps out scaled by elapsed / duration; with width 16,
                    // direction 0, i = 3 and elapsed 2 this is 16 * 3 * 2 / 5 = 96 / 5 = 19
                    // pixels. Multiplying before dividing keeps the integer result from dropping
                    // to zero.
                    frameEx = x + nextFrameX * i * elapsed / duration; // 本帧动画坐标
                    nextFrameY = (direction == 3) ? frameHeight :
                                    (direction == 2) ? -frameHeight : 0;
                    frameEy = y + nextFrameY * i * elapsed / duration; // 本帧动画坐标
                    if (frames[i] != null)
                        GameCanvas.graphics.drawImage(frames[i], frameEx, frameEy, Graphics.HCENTER|Graphics.VCENTER);
                }
               break;
            case 2: // 状态2，存在
                // Frame i sits exactly i steps from the anchor, the end point of the appear
                // animation; here later frames are drawn over earlier ones.
                for (int i = 0; i < frameCount; i ++)
                {
                    if (i > 0)
                    {
                        frameX += (direction == 1) ? -frameWidth :
                                    (direction == 0) ? frameWidth : 0;
                        frameY += (direction == 3) ? frameHeight :
                                    (direction == 2) ? -frameHeight : 0;
                    }
                    if (frames[i] != null)
                        GameCanvas.graphics.drawImage(frames[i], frameX, frameY, Graphics.HCENTER|Graphics.VCENTER);
                }
                break;
            case 3: // 状态3，退场
                for (int i = frameCount - 1; i >= 0; i --)
                {
                    nextFrameX = (direction == 1) ? -frameWidth :
                                    (direction == 0) ? frameWidth : 0;
                    // Uses duration - elapsed, so the spread shrinks from full at elapsed 0 back
                    // toward the anchor, retracing the appear path.
                    frameEx = x + nextFrameX * i * (duration - elapsed) / duration; // 本帧动画坐标
                    nextFrameY = (direction == 3) ? frameHeight :
                                    (direction == 2) ? -frameHeight : 0;
                    frameEy = y + nextFrameY * i * (duration - elapsed) / duration; // 本帧动画坐标
                    if (frames[i] != null)
                        GameCanvas.graphics.drawImage(frames[i], frameEx, frameEy, Graphics.HCENTER|Graphics.VCENTER);
                }
                break;
        }
    }

    // 访问精灵的状态
    public final int getState()
    { return state; }

    // 访问精灵所在的x坐标
    public final int getX()
    { return x; }

    // 访问精灵所在的y坐标
    public final int getY()
    { return y; }

    // 访问精灵各帧宽度
    public final int getFrameWidth()
    { return frameWidth; }

    // 访问精灵各帧高度
    public final int getFrameHeight()
    { return frameHeight; }

    // 访问精灵帧总数
    public final int getFrameCount()
    { return frameCount; }

    public AnimatedSprite() {}

    /** 灰度图像处理 */

    // 生成灰度图像
    public static Image toGrayImage(byte[] data)
    {
        Image grayImage = null;
        // findPaletteChunk fills this with the palette data offset, the CRC offset and the number
        // of palette entries.
        int[] offLen = {0, 0, 0};
        findPaletteChunk(data, offLen);
        for (int i = 0, off = offLen[0]; i < offLen[2]; i ++, off += 3)
        {
             // Truncated average of the three channels: (255, 0, 0) becomes 255 / 3 = 85 in all
             // three bytes. Only palette entries change, so the pixel indexes stay as they are.
             int gray = ((data[off] & 0xFF) + (data[off + 1] & 0xFF) + (data[off + 2] & 0xFF)) / 3;
             data[off] = data[off + 1] = data[off + 2] = (byte)gray;
        }
       // 更新 CRC校验值
       updatePngCrc(data, offLen);
       // A decode error is printed and swallowed, leaving null as the result.
       try
        { grayImage = Image.createImage(data, 0, data.length); } // 生成图像
        catch (Exception ex)
        { System.out.println("getGrayImage  &&  "+ex.toString()); }
       return grayImage;
    }

    // 将图像重绘为统一的颜色
    public static Image recolorImage(byte[] data, int rgb)
    {
        Image recolorImage = null;
        int[] offLen = {0, 0, 0};
        findPaletteChunk(data, offLen);
        for (int i = 0, off = offLen[0]; i < offLen[2]; i ++, off += 3)
        {
             // Every entry gets the same red, green and blue bytes, taken from bits 23-16, 15-8
             // and 7-0 of rgb.
             data[off] = (byte)(rgb >> 16);
             data[off + 1] = (byte)(rgb >> 8);
             data[off + 2] = (byte)rgb;
        }
       // 更新 CRC校验值
       updatePngCrc(data, offLen);
       try
        { recolorImage = Image.createImage(data, 0, data.length); } // 生成图像
        catch (Exception ex)
        { System.out.println("getGrayImage  &&  "+ex.toString()); }
       return recolorImage;
    }

    // 替换调色板颜色
    public static Image paletteImage(byte[] data, int[] oldColor, int[] newColor)
    {
       Image palettedImage = null;
       int[] offLen = {0, 0, 0};
       findPaletteChunk(data, offLen);
       // Pairs apply in array order to the already edited palette, so a color written by one pair
       // can be matched again by a later pair; newColor must be at least as long as oldColor.
       for (int i = 0; i < oldColor.length; i ++)
           replaceColorInChunk(data, offLen, oldColor[i], newColor[i]);
       // 更新 CRC校验值
       updatePngCrc(data, offLen);
       try
        { palettedImage = Image.createImage(data, 0, data.length); } // 生成图像
        catch (Exception ex)
        { System.out.println("getPalettedImage  &&  "+ex.toString()); }
       return palettedImage;
    }

    // 替换指定颜色
    public static Image replaceColorImage(byte[] data, int oldColor, int newColor)
    {
       Image newImage = null;
       int[] offLen = {0, 0, 0};
       findPaletteChunk(data, offLen);
       replaceColorInChunk(data, offLen, oldColor, newColor);
       // 更新 CRC校验值
       updatePngCrc(data, offLen);
       try
        { newImage = Image.createImage(data, 0, data.length); } // 生成图像
        catch (Exception ex)
        { System.out.println("getPalettedImage  &&  "+ex.toString()); }
       return newImage;
    }

    // 以下各函数是实现图像加工所需的

    // 查找png文件的调色板信息
    private static void findPaletteChunk(byte[] data, int[] offLen)
    {
        int offset = 8; // data[0]~data[7]是png文件签名
        // Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC; the scan jumps
        // from chunk to chunk until the type reads PLTE, so the data must contain a PLTE chunk.
        for (; !(data[offset + 4] == 0x50 && data[offset + 5] == 0x4C && data[offset + 6] == 0x54 && data[offset + 7] == 0x45); )
        { // data[offset + 4]~data[offset + 7] 是 "80 76 84 69" --PLTE
            offset += bigEndianDword(data, offset); // data[offset]~data[offset + 3] 是 chunk数据区长度
            // 8 skips the length and type fields, and the next 4 skips the trailing CRC.
            offset += 8;
            offset += 4;
        }
        // Example: a PLTE length of 48 gives 16 entries, data at offset + 8 and the CRC at offset
        // + 56.
        int len = bigEndianDword(data, offset);
        offLen[2] = len / 3; // 用颜色数代表
        offLen[0] = offset + 8; // 调色板数据区的起始偏移
        offLen[1] = offset + 8 + len; // CRC校验值的偏移
    }

    // 读取大端序四字节整数
    private static int bigEndianDword(byte[] data, int offset)
    {
        // Masking each byte with 0xFF stops sign extension, so bytes 00 00 01 0C read as 268.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1]& 0xFF) << 16 | (data[offset + 2]& 0xFF) << 8 | (data[offset + 3]& 0xFF);
    }

    // 替换 chunk 数据区中的颜色
    private static void replaceColorInChunk(byte[] data, int[] offLen, int oldColor, int newColor)
    {
        // Both sides are compared as signed bytes, so the match is exact on the low 24 bits of
        // oldColor; the break means only the first matching entry is replaced.
        byte r = (byte)(oldColor >> 16);
        byte g = (byte)(oldColor >> 8);
        byte b = (byte)oldColor;
        for (int i = 0, off = offLen[0]; i < offLen[2]; i ++, off += 3)
        {
            if (r == data[off] && g == data[off + 1] && b == data[off + 2])
            {
                data[off] = (byte)(newColor >> 16);
                data[off + 1] = (byte)(newColor >> 8);
                data[off + 2] = (byte)newColor;
                break;
            }
        }
    }

    // 更新 CRC校验值
    private static void updatePngCrc(byte[] data, int[] offLen)
    {
        // 计算新的校验值
        int crcInitial = 0xFFFFFFFF;
        // CRC-32 as PNG defines it: reflected polynomial, all-ones start and final inversion, over
        // the chunk type and data but not the length.
        int poly = 0xEDB88320; // 多项式
        int[] crcTable = new int[256]; // 256 个单字节的 CRC值
        int off = offLen[0] - 4; // chunk的 type域的偏移量
        int len = offLen[2] * 3 + 4; // chunk数据区的长度 + type域的长度
        int c; // 临时变量
        for (int i = 0; i < 256; i ++) // 通过按位推移计算 CRC值
        {
            c = i;
            for (int j = 0; j < 8; j ++)
                c = ((c & 1) == 1) ? poly ^ (c >>> 1) : c >>> 1;
            crcTable[i] = c;
        }
        c = crcInitial;
        for (int i = off; i < len + off; i ++)
        {
            byte b = data[i];
            // The xor with the sign-extended byte is masked to 0..255 before indexing the table.
            int m = (c ^ b) & 0xFF;
            c = crcTable[m] ^ (c >>> 8);
        }
        // Written big-endian over the chunk's old CRC at offLen[1], so the stored checksum matches
        // the edited palette.
        int crcResult = ~c;
        // 将值填入
        data[offLen[1]] = (byte)(crcResult >>> 24);
        data[offLen[1] + 1] = (byte)(crcResult >> 16);
        data[offLen[1] + 2] = (byte)(crcResult >> 8);
        data[offLen[1] + 3] = (byte)crcResult;
    }
}
