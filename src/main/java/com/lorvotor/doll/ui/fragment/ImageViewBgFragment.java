/*
 * Grid page for background images that also lets the user add entries and delete the ones they
 * added. It extends ImageViewFragment but keeps its own copy of every field and overrides the
 * methods that read them, so the base class's fields stay at their defaults. Added entries are
 * marked by the nextUrl "addBg". Long-pressing one of them offers a delete item, which removes the
 * file at its icon path and drops the entry from the list.
 */
package com.lorvotor.doll.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorvotor.doll.R;
import com.lorvotor.doll.gson.DataNode;
import com.lorvotor.doll.ui.adapter.PuzzleViewAdapter;
import com.lorvotor.doll.utils.L;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ImageViewBgFragment extends ImageViewFragment implements AdapterView.OnItemLongClickListener {

    private GridView gridView;

    private int Type = 0;
    private int TabPos = 0;
    private ArrayList<DataNode> nameList = new ArrayList<>();
    private PuzzleViewAdapter chooseAdapter;
    private Boolean isTxt =false;
    private int txtNumColumns=4;
    /**
     * This context builds the delete dialog; the inherited setContext writes the base class's
     * field, not this one.
     */
    private Context context;
    private AdapterView.OnItemClickListener onItemClick;


    public ImageViewBgFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ImageViewBgFragment(Context context,AdapterView.OnItemClickListener onItemClick,
                               ArrayList<DataNode> nameList, int type, int tabPos) {
        this.context = context;
        this.nameList = nameList;
        this.onItemClick =onItemClick;
        this.Type = type;
        this.TabPos = tabPos;
        // The adapter is built only here, so an instance made with the no-argument constructor has
        // a null adapter.
        chooseAdapter = new PuzzleViewAdapter(context, Type,TabPos);
        chooseAdapter.setLoadImageList(nameList);

        // A first icon containing "txt" switches to 8 columns of 480/8 = 60-unit cells; otherwise
        // cells are 96 by 96 and the layout's column count stands. An empty list takes the second
        // branch.
        if (nameList.size() > 0 && nameList.get(0).getIcon().contains("txt")) {
            isTxt = true;
            txtNumColumns=8;
            chooseAdapter.setChildWidth(480/txtNumColumns, 480/txtNumColumns);
        } else  {
            chooseAdapter.setChildWidth(96, 96);
        }

    }

    @Override
    public void setLoadImageList(ArrayList<DataNode> nameList){
        this.nameList=nameList;
        chooseAdapter.setLoadImageList(nameList);

    }
    /**
     * Requires a non-empty list, because edit and tips are copied from the first entry. The copied
     * nextUrl is overwritten with "addBg" below, and that value is what later marks the entry as
     * deletable.
     */
    public void addBgData(String url){
        DataNode dataNode = new DataNode();
        dataNode.setNextUrl(nameList.get(0).getNextUrl());
        dataNode.setEdit(nameList.get(0).getEdit());
        dataNode.setTips(nameList.get(0).getTips());
        dataNode.setDelete(false);
        dataNode.setType(1);
        dataNode.setLog(url);
        // The url is kept as both log and icon, and delBgData later treats the icon as a file
        // path.
        dataNode.setIcon(url);
        dataNode.setNextUrl("addBg");
        nameList.add(dataNode);
        chooseAdapter.notifyDataSetChanged();
    }

    public void delBgData(DataNode dataNode){
        String icon = dataNode.getIcon();
        File file = new File(icon);
        // The delete result is only logged; the entry leaves the grid whether or not the file was
        // removed.
        boolean del = file.delete();
        Log.e("delBgData", "del: "+del);
        nameList.remove(dataNode);
        chooseAdapter.notifyDataSetChanged();
    }

    /**
     * Each lifecycle override here only adds a log line tagged with TabPos.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e(getClass().toString(), "onCreate:" + TabPos);
    }

    /**
     * Returns the index of the first entry whose icon equals url, or -1; a null url throws.
     */
    @Override
    public int getPos(String url){
        int pos=-1;
        for (int i = 0; i < nameList.size(); i++) {
            if (url.equals(nameList.get(i).getIcon())) {
                return i;
            }
        }
        return pos;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e(getClass().toString(), "onDestroy:" + TabPos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.e(getClass().toString(), "onDestroyView:" + TabPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        L.e(getClass().toString(), "onPause:" + TabPos);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e(getClass().toString(), "onResume:" + TabPos);
    }

    @Override
    public void onStart() {
        super.onStart();
        L.e(getClass().toString(), "onStart:" + TabPos);
    }

    @Override
    public void onStop() {
        super.onStop();
        L.e(getClass().toString(), "onStop:" + TabPos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.e(getClass().toString(), "onCreateView:" + TabPos);
        View view = inflater.inflate(R.layout.gridview_item, container, false);

        gridView = (GridView) view.findViewById(R.id.gridView1);
        gridView.setAdapter(chooseAdapter);
        gridView.setOnItemClickListener(onItemClick);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemLongClickListener(this);
        if (isTxt) {
            gridView.setNumColumns(txtNumColumns);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.e(getClass().toString(), "onActivityCreated:" + TabPos);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DataNode dataNode = nameList.get(position);
        // Only added entries consume the long press, by returning true; for all others false is
        // returned and the press is left unhandled.
        if (dataNode.getNextUrl().equals("addBg")){
            showDel(dataNode);
           return true;
        }

        return false;
    }
    /**
     * Offers a one-item list whose only choice deletes the entry at once.
     */
    private void showDel(final DataNode dataNode) {
        // 创建构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 设置参数
        builder.setIcon(R.mipmap.ic_launcher) // 设置标题的图片
                .setTitle(null) // 设置对话框的标题
                .setItems(new String[]{"delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delBgData(dataNode);
                    }
                });
        // 创建对话框
        builder.show();
    }

     @Override
    public PuzzleViewAdapter getAdapter() {
        return chooseAdapter;
    }
    @Override
    public Boolean getEdit(){
        // Reads the first entry directly, so an empty list throws IndexOutOfBoundsException
        // instead of falling back to false as the base class does.
        DataNode dataNode = nameList.get(0);
        return dataNode.getEdit();
    }
    @Override
    public int getNumbers() {

        return nameList.size();
    }
    @Override
    public int getTips(){
        // This also throws on an empty list, where the base class returns -1.
        return nameList.get(0).getTips();
    }
    @Override
    public void notifyDataSetChanged(){
        chooseAdapter.notifyDataSetChanged();
    }
}
