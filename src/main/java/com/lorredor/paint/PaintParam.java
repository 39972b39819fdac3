/*
 * Holds the colour, stroke width, font size and fill flag of a shape, and converts them to and
 * from the style strings kept in the saved XML. toString and toFontSizeString build those strings.
 * parseFromString and parseToFontParam read them back, and both use parseColor for the colour.
 */
package com.lorredor.paint;

import android.graphics.Color;

/**
 * 绘图使用到的基本参数类
 */
@SuppressWarnings("WeakerAccess")
public class PaintParam {
    public static final int DEFAULT_STROKE_WIDTH = 5;
    public static final int DEFAULT_TEXT_SIZE = 36;
    private static final int DEFAULT_COLOR = Color.BLACK;

    public int color = DEFAULT_COLOR;
    public int strokeWidth = DEFAULT_STROKE_WIDTH;
    public int fontSize = DEFAULT_TEXT_SIZE;
    public boolean isSolid = true;

    /**
     * A solid shape gives stroke:fill:rgb(R,G,B); only. An outlined one adds its width, e.g. black
     * with the default width gives stroke:rgb(0,0,0);stroke-width:5;.
     */
    public String toString(){
        String str = "";

        if(isSolid){
            str = getRGBString();
        }else{
            StringBuffer s = new StringBuffer();
            s.append(getRGBString());
            s.append("stroke-width:");
            s.append(strokeWidth);
            s.append(';');
            str = s.toString();
        }
        
        return str;
    }
    
    public String toFontSizeString(){
        StringBuffer s = new StringBuffer();
        s.append("font-size:");
        s.append(fontSize);
        s.append(';');
        s.append(getRGBString());
        return s.toString();
    }
    
    public static PaintParam parseToFontParam(String str){
        PaintParam param = new PaintParam();
        String target = "font-size";
        
        int start = str.lastIndexOf(target);
        start += 10;
        int end = str.indexOf(';', start);
        // Adding 10 skips font-size and its colon, and the size runs to the next semicolon, so
        // font-size:36; gives 36.
        param.fontSize = Integer.parseInt(str.substring(start, end));
        param.color = parseColor(str);
        
        return param;
    }
    
    public static PaintParam parseFromString(String str){
        PaintParam param = new PaintParam();
        
        // Any occurrence of fill marks the shape solid and leaves the width at its default of 5.
        // Otherwise, adding 13 skips stroke-width and its colon.
        if(str.contains("fill")){
            param.isSolid = true;
        }else{
            param.isSolid = false;
            String target = "stroke-width";
            
            int start = str.lastIndexOf(target);
            start += 13;
            int end = str.indexOf(';', start);
            param.strokeWidth = Integer.parseInt(str.substring(start, end));
        }
        
        param.color = parseColor(str);
        
        return param;
    }
    
    /**
     * 从解析字符串中，提取颜色
     * @param str 需要解析的字符串
     * @return 解析得到的颜色值，包括Alpha通道
     */
    public static int parseColor(String str){
        int color = Color.BLACK;
        String target = "rgb(";
        
        int start = str.lastIndexOf(target);
        start += 4;
        int end = str.indexOf(')', start);
        // The text between the last rgb( and the next ) must hold exactly three comma-separated
        // integers; otherwise the result stays opaque black.
        String rgb = str.substring(start, end);
        String[] values = rgb.split(",");
        if (values.length == 3) {
            int R = Integer.parseInt(values[0]);
            int G = Integer.parseInt(values[1]);
            int B = Integer.parseInt(values[2]);

            // Each channel is masked to 8 bits, so a channel written as -56 by getRGBString
            // becomes 0xC8, which is 200 again. Alpha is always 0xFF, so rgb(255,0,0) gives
            // 0xFFFF0000.
            R = (R << 16) & 0xFF0000;
            G = (G << 8) & 0xFF00;
            B = B & 0xFF;

            color = 0xFF << 24 | R | G | B;
        }
        
        return color;
    }
    
    private String getRGBString(){
        // The byte casts make channels above 127 print as negatives, e.g. 200 is written as -56;
        // parseColor masks them back. Alpha is not written.
        final byte R = (byte) ((color >> 16) & 0xff);
        final byte G = (byte) ((color >> 8) & 0xff);
        final byte B = (byte) (color & 0xff);
        StringBuffer s = new StringBuffer();
        
        if(isSolid){
            s.append("stroke:fill:rgb(");
        }else{
            s.append("stroke:rgb(");
        }
        
        s.append(R);
        s.append(',');
        s.append(G);
        s.append(',');
        s.append(B + ");");
        
        return s.toString();
    }
}
