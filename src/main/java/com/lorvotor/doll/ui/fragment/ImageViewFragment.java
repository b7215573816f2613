/*
 * Shows a list of DataNode entries as a grid page through a PuzzleViewAdapter and passes item
 * clicks to the listener given at construction. The five-argument constructor builds the adapter
 * and picks the cell size and column count from the first entry. onCreateView later attaches that
 * adapter to the inflated grid. getTips and getEdit read only the first entry, getPos searches by
 * icon, and the lifecycle callbacks just log with TabPos.
 */
package com.lorvotor.doll.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorvotor.doll.R;
import com.lorvotor.doll.gson.DataNode;
import com.lorvotor.doll.ui.adapter.PuzzleViewAdapter;
import com.lorvotor.doll.utils.L;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ImageViewFragment extends Fragment {

    private GridView gridView;

    private int Type = 0;
    private int TabPos = 0;
    private ArrayList<DataNode> nameList = new ArrayList<>();
    private PuzzleViewAdapter chooseAdapter;
    private Boolean isTxt =false;
    private int txtNumColumns=4;
    private Context context;
    private AdapterView.OnItemClickListener onItemClick;


    /**
     * This leaves the adapter null, so onCreateView and setLoadImageList throw and getAdapter
     * returns null unless the five-argument constructor was used.
     */
    public ImageViewFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ImageViewFragment(Context context,AdapterView.OnItemClickListener onItemClick,
                             ArrayList<DataNode> nameList, int type, int tabPos) {
        this.context = context;
        // The caller's list is held by reference, so setDatas later clears and refills that same
        // list.
        this.nameList = nameList;
        this.onItemClick =onItemClick;
        this.Type = type;
        this.TabPos = tabPos;
        System.out.println("-----------------1----");
        System.out.println("-----------------2----");
        System.out.println("-----------------3----");
        System.out.println("-----------------4----");
        chooseAdapter = new PuzzleViewAdapter(context, Type,TabPos);
        chooseAdapter.setLoadImageList(nameList);
        // Text icons give 8 columns of 480/8 = 60-unit cells, and a first nextUrl of "addPeople"
        // gives 3 columns of 160. Anything else, including an empty list, keeps 96 by 96 cells
        // with the layout's column count.
        if (nameList.size() > 0 && nameList.get(0).getIcon().contains("txt")) {
            isTxt = true;
            txtNumColumns = 8;
            chooseAdapter.setChildWidth(480 / txtNumColumns, 480 / txtNumColumns);
        } else if (nameList.size() > 0 && nameList.get(0).getNextUrl().equals("addPeople")) {
            isTxt = true;
            txtNumColumns = 3;
            chooseAdapter.setChildWidth(480 / txtNumColumns, 480 / txtNumColumns);
        } else {
            chooseAdapter.setChildWidth(96, 96);
        }

    }

    public void setDatas(ArrayList<DataNode> backList) {
        // If backList is the very list held here, clear() empties it before addAll and the grid
        // ends up empty.
        nameList.clear();
        nameList.addAll(backList);
        setLoadImageList(nameList);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e(getClass().toString(), "onCreate:" + TabPos);
    }
    public void setContext(Context context){
        // Only the stored field changes; the adapter keeps the context it was built with.
        this.context = context;
    }

    public void setLoadImageList(ArrayList<DataNode> nameList){
        this.nameList=nameList;
        chooseAdapter.setLoadImageList(nameList);

    }
    public int getTips(){
        // -1 is returned for a null first entry, or for an empty list, where get(0) throws and the
        // exception is swallowed.
        int tips=-1;
        try {
            DataNode dataNode = nameList.get(0);
            if (dataNode!=null){
                tips = dataNode.getTips();
            }

        } catch (Exception e) {
        }
        return tips;
    }
    public Boolean getEdit(){
        // Falls back to false in the same cases as getTips.
        Boolean edit=false;
        try {
            DataNode dataNode = nameList.get(0);
            if (dataNode!=null){
                edit = dataNode.getEdit();
            }
        } catch (Exception e) {
        }
        return edit;
    }

    public int getPos(String url){
        // Linear search for the first entry whose icon equals url; it returns -1 when none match,
        // and a null url throws.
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
        // Without text or people entries, the column count stays as set in the layout.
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

     public PuzzleViewAdapter getAdapter() {
        return chooseAdapter;
    }

    public int getNumbers() {

        return nameList.size();
    }
    public void  notifyDataSetChanged(){
        chooseAdapter.notifyDataSetChanged();
    }
}
