/*
 * Decodes a packed sprite resource from a byte array into rects, frames and index lists, plus a
 * string table and per-frame attachments for the LXA2 layout. The first four bytes choose the
 * layout. The sections are then read strictly in order: strings (LXA2 only), rects, frames, index
 * lists, then attachments (LXA2 only). Any failure while reading is caught and printed, which
 * leaves the sections already read filled in and the later ones null.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class SpriteData
{
    Rect[]       rects;
    Frame[]      frames;
    IntHolder[]  indexLists;
    String[]     strings;
    Attachment[] attachments; //外部附加信息

    public SpriteData()
    {
    }

    public SpriteData(byte[] data, String sourceDatName)
    {
        parse(data);
    }

    private void parse(byte[] data)
    {
        try
        {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);

            //读取文件前四个字节判断是哪个版本
            byte[] magic = {data[0], data[1], data[2], data[3]};
            // The magic bytes are copied from the array without advancing the stream. Only the
            // LXA2 branch consumes them, so any other layout is read with the rect count at offset
            // 0.
            String version = new String(magic);
            boolean isLxa2 = false;

            if(version.equals("LXA2"))
            {
                isLxa2 = true;
                // Skips the four magic bytes and then a UTF string whose content is discarded, so
                // the next read lands on the string table.
                int n = dataIn.read(magic);
                n = dataIn.readUTF().length();
                version = null;

                //读取字符串
                int stringNum = dataIn.readShort();
                strings = new String[stringNum]; //实例化字符数组

                //为字符数组赋值
                for(int i = 0; i < stringNum; i++)
                {
                    strings[i] = dataIn.readUTF();
                }
            }

            //读取LXA文件中Rect的数据(起始点取出)
            int rectsNum = dataIn.readShort();
            rects = new Rect[rectsNum];

            for(int i = 0; i < rectsNum; i++)
            {
                rects[i] = new Rect();
                rects[i].left = dataIn.readShort();
                rects[i].top = dataIn.readShort();
                rects[i].width = dataIn.readShort();
                rects[i].height = dataIn.readShort();

                // LXA2 adds a one-byte image index after the four shorts of each rect.
                if(isLxa2)
                {
                    rects[i].imageIndex = dataIn.readByte();
                }
            }

            //读取LXA文件中Frame的数据
            int framesNum = dataIn.readShort();
            frames = new Frame[framesNum];

            for(int i = 0; i < framesNum; i++)
            {
                // The part count is read before the frame's bounds and collision box, but the
                // parts themselves come after them.
                int indexNum = dataIn.readShort();
                frames[i] = new Frame();

                frames[i].bounds.left = dataIn.readShort();
                frames[i].bounds.top = dataIn.readShort();
                frames[i].bounds.width = dataIn.readShort();
                frames[i].bounds.height = dataIn.readShort();

                frames[i].collisionBox.left = dataIn.readShort();
                frames[i].collisionBox.top = dataIn.readShort();
                frames[i].collisionBox.width = dataIn.readShort();
                frames[i].collisionBox.height = dataIn.readShort();

                frames[i].parts = new short[indexNum][]; //frames里面的索引存入
                for(int j = 0; j < indexNum; j++)
                {
                    frames[i].parts[j] = new short[4];
                    frames[i].parts[j][0] = dataIn.readShort(); //x
                    frames[i].parts[j][1] = dataIn.readShort(); //y
                    frames[i].parts[j][2] = dataIn.readShort(); //rects 的索引
                    frames[i].parts[j][3] = dataIn.readShort(); //变换
                }
            }

            //读取LXA文件里indexLists的数据
            int lists = dataIn.readShort();
            indexLists = new IntHolder[lists];
            for(int i = 0; i < lists; i++)
            {
                indexLists[i] = new IntHolder();
                // Each list is a short length followed by that many shorts, widened to int.
                indexLists[i].values = new int[dataIn.readShort()];
                for(int n = 0; n < indexLists[i].values.length; n++)
                {
                    indexLists[i].values[n] = dataIn.readShort();
                }
            }

            if(isLxa2)
            {//读LXA2间部分
                // There is one attachment count per frame, in frame order. A frame's Vector is
                // created only when its count is positive, so frames without attachments keep the
                // default from Frame.
                for(int i = 0; i < frames.length; i++)
                {
                    int m = dataIn.readShort();
                    if(m > 0)
                    {
                        frames[i].attachments = new Vector();
                    }
                    Attachment item;
                    for(int j = 0; j < m; j++)
                    {
                        item = new Attachment();
                        item.name = dataIn.readUTF();
                        item.value = dataIn.readUTF();
                        item.type = dataIn.readShort();
                        item.rect = new Rect();
                        item.rect.left = dataIn.readShort();
                        item.rect.top = dataIn.readShort();
                        item.rect.width = dataIn.readShort();
                        item.rect.height = dataIn.readShort();

                        item.transform[0] = dataIn.readShort();
                        item.transform[1] = dataIn.readShort();
                        item.transform[2] = dataIn.readShort();
                        item.transform[3] = dataIn.readShort();

                        //当变换矩阵为空时,赋默认矩阵
                        if(item.transform[0] == 0 && item.transform[1] == 0 && item.transform[2] == 0 && item.transform[3] == 0)
                        {
                            item.transform[0] = -1;
                            item.transform[1] = -1;
                            item.transform[2] = -1;
                            item.transform[3] = -1;
                        }
                        // Only a name of exactly "-1" sets the index to -1; other names leave the
                        // index as Attachment initialises it.
                        if(item.name.equals("-1"))
                        {
                            item.index = -1;
                        }
                        //把解析后的Attachment类存入Frame类里面
                        frames[i].attachments.addElement(item);
                    }
                }
            }
            
            dataIn.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
