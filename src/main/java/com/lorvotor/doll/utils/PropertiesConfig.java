/*
 * Keeps a Properties table mirrored to a file. getInstance creates the file if needed and loads
 * it, and each setProperty or put(String, String) rewrites the whole file. write and read store
 * any Serializable object as Base64 text under a key. Each getInstance call loads its own copy, so
 * two instances of one file do not see each other's later changes.
 */
package com.lorvotor.doll.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.lorvotor.doll.data.PeopleInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class PropertiesConfig extends Properties {
    private static final long serialVersionUID = 1L;
    /**
     * Backing file that every save rewrites in full.
     */
    String propertyPath = "";

    private PropertiesConfig( String p) {
        super();
        propertyPath = p;
    }

    @SuppressLint("SdCardPath")
    public static PropertiesConfig getInstance(Context vContext) {
        return getInstance(Utils.getFilesDirPath(vContext)+ "/com_workshophk_t2rcmecy");

    }

    public static PropertiesConfig getInstance(String aPath) {
        PropertiesConfig vInstance = null;
        File f = new File(aPath);
        // Creates an empty file so the first load has something to read. If creation fails, the
        // load below throws, the exception is caught, and an empty instance is returned.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        vInstance = new PropertiesConfig(aPath);
        try (InputStream in = new FileInputStream(f)) {
            vInstance.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vInstance;
    }

    @SuppressLint("SdCardPath")
    public static PropertiesConfig getInstance() {
        // Fixed path at the external storage root, not inside the app's files directory.
        return getInstance("/sdcard/com_workshophk_t2rcmecy");

    }

    @Override
    public Object setProperty(String key, String value) {
        // I/O errors are only printed, so the value stays in memory even if the save fails. Unlike
        // Properties.setProperty, this returns the new value, not the previous one.
        super.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(propertyPath)) {
            store(out, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * This overload takes String arguments and does not override Hashtable.put(Object, Object);
     * calls whose arguments are typed Object reach that method and are not saved.
     */
    public Object put(String key, String value) {
        super.put(key, value);
        try (FileOutputStream out = new FileOutputStream(propertyPath)) {
            store(out, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 把对象转成string 保存到配置文件
     *
     * @param aKey
     * @param aObject
     * @throws IOException
     */
    public void write(String aKey, Object aObject) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
        ByteArrayOutputStream vByteArrayOutputStream = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                vByteArrayOutputStream);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        objectOutputStream.writeObject(aObject);
        // writeObject throws NotSerializableException unless aObject and everything it references
        // implement Serializable.
        byte[] byteArray = vByteArrayOutputStream.toByteArray();

        // Base64.DEFAULT inserts line breaks; Properties.store escapes them, so the value reads
        // back intact.
        String vs = Base64.encodeToString(byteArray, Base64.DEFAULT);
        setProperty(aKey, vs);
        // Every element of an ArrayList is cast to PeopleInfo for the debug log. Any other element
        // type throws ClassCastException after the value has already been saved.
        if (aObject instanceof ArrayList) {
            ArrayList vList = (ArrayList) aObject;
            for (int i = 0; i < vList.size(); i++) {
                L.e(i+",put: " + ((PeopleInfo)vList.get(i)).sencePos+","+((PeopleInfo)vList.get(i)).Filename);
            }
        }
    }

    /**
     * 从配置文件中读取String,再转回相应的对象
     *
     * @param aKey
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws NullPointerException 请调用 containsKey()判断下
     */
    public Object read(String aKey) throws IOException, ClassNotFoundException, NullPointerException {

        Object vObject = null;
        // A missing key gives null here, and Base64.decode then throws NullPointerException; call
        // containsKey first.
        String as = (String) get(aKey);// 读取字符串到ByteArrayInputStream中
        byte[] byteArray = Base64.decode(as, Base64.DEFAULT);
        ByteArrayInputStream vArrayInputStream = new ByteArrayInputStream(
                byteArray);
        ObjectInputStream vInputStream = new ObjectInputStream(
                vArrayInputStream);
        // Returns the object as it was written; the caller casts it to the expected type.
        vObject = vInputStream.readObject();// 在流中读取对象
        // readObject 方法负责从流中读取并重构对象
        if (vObject instanceof ArrayList) {
            ArrayList vList = (ArrayList) vObject;
            for (int i = 0; i < vList.size(); i++) {
            }
        }
        return vObject;
    }
}
