/*
 * Supplies a ViewPager with one fragment per LayoutNode, building each page's DataNode list from a
 * JSON asset named by the node's next URL or from files the user added on the device. getItem
 * caches fragments in listHash by title, so later calls reuse them. A node with tips 0 gets a
 * background fragment, positive tips an image fragment, and negative tips a color fragment
 * retitled as color plus its position. setSelecteds marks one entry per image page from a list of
 * PeopleInfo, and notifySelected restores a color page's selection when that page is fetched.
 * flushPs and addBgData push newly added user files into pages that already exist.
 */
package com.lorvotor.doll.ui.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvotor.doll.data.LayoutNode;
import com.lorvotor.doll.data.PeopleInfo;
import com.lorvotor.doll.gson.ConfigColorFromData;
import com.lorvotor.doll.gson.ConfigImageFromData;
import com.lorvotor.doll.gson.DataNode;
import com.lorvotor.doll.ui.fragment.ImageViewBgFragment;
import com.lorvotor.doll.ui.fragment.ImageViewFragment;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.L;
import com.lorvotor.doll.utils.T;
import com.lorvotor.doll.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps its own fragment cache on top of FragmentPagerAdapter's. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager ask for its pages again, and those
 * requests are answered from the cache.
 */
public class ViewPageAdapter extends FragmentPagerAdapter {
    public ViewPageAdapter(FragmentManager fm, AdapterView.OnItemClickListener onItemClick, Context context, ArrayList<LayoutNode> list) {
        super(fm);
        this.iconPath= Utils.getRootPath(context);
        this.context=context;
        this.list=list;
        // count is fixed here from the list size, so nodes added to the list later are not
        // reported by getCount.
        this.count=list.size();
        this.onItemClick=onItemClick;
    }

    // Forces every page to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    private ArrayList<PeopleInfo> listIvInfo;
    /**
     * Looks only at pages with layer 0 or more whose fragment is an ImageViewFragment, and reads
     * each page's scene positions from the first item of its adapter. Example: for page 2, a list
     * with {tabPos 5, sencePos 7} followed by {tabPos 2} selects by colors through the first entry
     * if 7 is in the page's scene list, and the second entry is then ignored.
     */
    public void setSelecteds(ArrayList<PeopleInfo> listIvInfo){
        ArrayList<Fragment> listSelect = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = getItem(i);
            if (getLayer(i) >= 0&&fragment instanceof ImageViewFragment) {
                Boolean isChoose = false;
                ImageViewFragment fragmentImg = (ImageViewFragment) getItem(i);
                PuzzleViewAdapter temp = fragmentImg.getAdapter();
                // An empty adapter has no item 0 to read scene positions from. The page is skipped
                // here, so the second loop clears it.
                if (temp.getCount()<1) {
                    continue;
                }
                List<Integer> sencePos= ((DataNode)temp.getItem(0)).getSenceNode();
                for (int j = 0; j <listIvInfo.size(); j++) {
                    PeopleInfo peopleInfo = listIvInfo.get(j);
                    // isChoose limits each page to one selection. A tabPos equal to the page index
                    // selects by filename, and failing that, a scene match selects by colors.
                    if (isChoose == false  && i==peopleInfo.tabPos) {
                        L.i("ViewPageAdapterCr","etView:L  "+i+","+j+","+peopleInfo.tabPos+","+peopleInfo.getFilename());
                        isChoose = true;
                        fragmentImg.getAdapter().setSelect(peopleInfo.getFilename());
                        fragmentImg.getAdapter().notifyDataSetChanged();
                        listSelect.add(fragment);
                    }
                    if(isChoose == false &&sencePos!=null&&sencePos.contains(peopleInfo.sencePos)){
                        L.i("ViewPageAdapterCr","etView:L  "+i+","+j+","+!isChoose+","+(sencePos!=null&&sencePos.contains(peopleInfo.sencePos)));
                        isChoose = true;
                        fragmentImg.getAdapter().setSelect(peopleInfo.getColorTo(),peopleInfo.getColorTos(), peopleInfo.getSencePos());
                        fragmentImg.getAdapter().notifyDataSetChanged();
                        listSelect.add(fragment);
                    }
                }
            }
        }
        // The second pass sets -1 on every eligible page that found no match, so a selection from
        // an earlier call does not linger.
        for (int i=0;i<list.size();i++){
            Fragment fragment = getItem(i);
            if(!listSelect.contains(fragment)&&getLayer(i) >= 0&&fragment instanceof ImageViewFragment) {
                ImageViewFragment fragmentImg = (ImageViewFragment) getItem(i);
                fragmentImg.getAdapter().setSelect(-1);
                fragmentImg.getAdapter().notifyDataSetChanged();
            }
        }
        listSelect.clear();
        return;
    }
    /**
     * Finds the color page by its title key and picks the first PeopleInfo whose sencePos equals
     * the fragment's tips. The position of that entry's filename becomes the selection. Nothing
     * happens if the page is not cached yet or the field list is null.
     */
    private void notifySelected(int i){
        ImageViewFragment fragmentImg=listHash.get(list.get(i).getTitle());
        if(fragmentImg!=null&&listIvInfo!=null){
            int u=-1;
            for (int j=0;j<listIvInfo.size();j++) {
                if(listIvInfo.get(j).sencePos==fragmentImg.getTips()){
                    u= fragmentImg.getPos(listIvInfo.get(j).Filename);
                    break;
                }
            }
            // u stays -1 when no PeopleInfo matches, which clears the selection.
            fragmentImg.getAdapter().setSelect(u);
        }
        return;
    }
    @Override
    public Fragment getItem(int position) {
        String title=list.get(position).getTitle();
        // The retitling gives each color page its own cache key, and getIsColor later recognizes
        // the page by that title.
        if (list.get(position).getTips()<0) {
            title="color"+position;
            list.get(position).setTitle(title);
        }
        L.e(this.getClass().toString(),"getItem:title:"+title+","+list.get(position).getNextUrl());
        ImageViewFragment fragment=null;
        if(listHash.containsKey(title)){
            fragment=listHash.get(title);
            // A cached fragment that reports fewer than one entry has its list reloaded, using the
            // ImageViewBgFragment method when the page is a background page.
            if(fragment.getNumbers()<1)
                if(fragment instanceof ImageViewBgFragment)
                    ((ImageViewBgFragment) fragment).setLoadImageList(getDataImageTab(list.get(position)));
                else
                    fragment.setLoadImageList(getDataImageTab(list.get(position)));
            T.showShort(context,"ss: "+fragment.getNumbers());
        }else {
            if(list.get(position).getTips()==0) {
                // bgFragment holds the last background fragment created, which is the only way
                // addBgData reaches it.
                bgFragment=new ImageViewBgFragment(context, onItemClick, getDataImageTab(list.get(position)),PuzzleViewAdapter.TYPE_IMAGE,position);
                fragment = bgFragment;
            }else if(list.get(position).getTips()>0){
                fragment = new ImageViewFragment(context, onItemClick, getDataImageTab(list.get(position)),PuzzleViewAdapter.TYPE_IMAGE,position);
            }else{
                fragment = new ImageViewFragment(context, onItemClick, getDataColorTab(list.get(position)),PuzzleViewAdapter.TYPE_COLOR,position);
            }
            listHash.put(title,fragment);
        }
        // Color pages restore their selection each time they are fetched, whether new or cached.
        if (list.get(position).getTips()<0) {
            notifySelected(position);
        }
        return fragment;
    }
    /**
     * Reads the asset named by the node's next URL and parses it as a color config. Each item
     * becomes a type-2 entry.
     */
    private ArrayList<DataNode> getDataColorTab(LayoutNode node){
        ArrayList<DataNode> listData = new ArrayList<>();
        try{
            String temp= AssetUtils.getStringFromAssets(context,node.getNextUrl());
            L.e("getData","Node:"+iconPath+node.getNextUrl());
        ConfigColorFromData configColorFromData= ConfigColorFromData.objectFromData(temp);
            ConfigColorFromData.ItemsBean itemsBean=configColorFromData.getItems();
        List<ConfigColorFromData.ItemsBean.ItemBean> itemList=itemsBean.getItem();
        L.e("getIconArray", "lenght:" + itemList.size());
        for (int i=0;i<itemList.size();i++){
            ConfigColorFromData.ItemsBean.ItemBean itemBean= itemList.get(i);
            L.e("getIconArray", "Node:" +i+":"+ itemBean.toString());
            DataNode dataNode=new DataNode();
            dataNode.setIcon(itemBean.getIcon());
            dataNode.setLog(itemBean.getLog());
            ArrayList<Integer> li=new ArrayList<>();
            // The color is stored as a three-element list in R, G, B order.
            li.add(itemBean.getColor().getR());
            li.add(itemBean.getColor().getG());
            li.add(itemBean.getColor().getB());
            dataNode.setColorNode(li);
            dataNode.setColorNodes(itemBean.getColors());
            // The scene list, URLs, edit flag and tips come from the enclosing items object, so
            // every entry of the tab shares them. A tips value that is not an integer throws here.
            dataNode.setSenceNode(itemsBean.getSences());
            dataNode.setPreUrl(itemsBean.getPreurl());
            dataNode.setNextUrl(itemsBean.getNexturl());
            dataNode.setEdit(Boolean.parseBoolean(itemsBean.getEdit()));
            dataNode.setTips(Integer.parseInt(itemsBean.getTips()));
            dataNode.setType(2);
            listData.add(dataNode);
        }
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return listData;
    }
    /**
     * Result order: an add entry when tips is 0, then the config items, then a clear entry if the
     * node allows deletion, then the user's added backgrounds when tips is 0.
     */
    private ArrayList<DataNode> getDataImageTab(LayoutNode node){
        ArrayList<DataNode> listData = new ArrayList<>();
        if(node.getTips()==0){
            DataNode dataNode = getDataNode(node);
            dataNode.setType(1);
            dataNode.setLog("icon/f_add_dir.png");
            dataNode.setIcon("my_wp_add1");
            listData.add(dataNode);
        }
        L.e("getData","Node:Title:"+node.getTitle());
        // The people tab is built from files in the face folder instead of an asset. On this path
        // the add entry created above for tips 0 is not kept.
        if(node.getTitle().equals("people")){
            return getAddedPeopleList(node);
        }
        try {
            L.e("getData","Node:NextUrl:"+node.getNextUrl());
            String temp = AssetUtils.getStringFromAssets(context,node.getNextUrl());
            if(temp.contains("body")) {
                L.e("getIconArray", "body:" + temp.length());
            }
            ConfigImageFromData configImageFromData= ConfigImageFromData.objectFromData(temp);
            List<ConfigImageFromData.ItemsBean> objects=configImageFromData.getItems();
            L.e("getIconArray", "lenght:" +objects.size());
            for (int i=0;i<objects.size();i++){
                ConfigImageFromData.ItemsBean itemsBean=objects.get(i);
                DataNode dataNode=getDataNode(node);
                ArrayList<Integer> li=new ArrayList<>();
                li.addAll(itemsBean.getColor());
                dataNode.setLog(itemsBean.getLog());
                dataNode.setIcon(itemsBean.getIcon());
                dataNode.setTips(itemsBean.getTips());
                // Converting the flag to text means only a value that prints exactly as true locks
                // the entry.
                dataNode.setLock("true".equals(""+itemsBean.getIslock()));
                dataNode.setType(1);
                dataNode.setColorNode(li);
                dataNode.setDelete(configImageFromData.isDelete());
                // An entry whose log appears in listUnLock is unlocked whatever its config flag
                // says.
                if (listUnLock!=null&&listUnLock.contains(itemsBean.getLog())) {
                    dataNode.setLock(false);
                }
                if(temp.contains("face")){
                    L.e("getIconArray", "Node:" +i+":"+ dataNode.toString());
                }
                List<ConfigImageFromData.ItemsBean.ItemBean> listBeen = itemsBean.getItem();
                // Sub-items become child DataNodes taking their own icon, tips and edit flag.
                if (listBeen!=null&&listBeen.size()>0){
                    ArrayList<DataNode> list=new ArrayList<>();
                    for (int j=0;j<listBeen.size();j++){
                        ConfigImageFromData.ItemsBean.ItemBean dataNodeSon=listBeen.get(j);
                        ArrayList<Integer> li2=new ArrayList<>();
                        // Children copy the parent item's color list, not one of their own.
                        li2.addAll(itemsBean.getColor());

                        DataNode dataNode2=getDataNode(node);
                        dataNode2.setIcon(dataNodeSon.getIcon());
                        dataNode2.setTips(dataNodeSon.getTips());
                        dataNode2.setColorNode(li2);
                        dataNode2.setEdit(dataNodeSon.isEdit());
                        dataNode2.setType(1);
                        dataNode2.setDelete(configImageFromData.isDelete());
                        list.add(dataNode2);
                    }
                    dataNode.setDataNode(list);
                }
                listData.add(dataNode);
            }
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The clear entry has its delete flag set to false.
        if(node.getDelete()){
            DataNode dataNode = getDataNode(node);
            dataNode.setLog("icon/clear.png");
            dataNode.setDelete(false);
            dataNode.setType(1);
            listData.add(dataNode);
        }
        if(node.getTips()==0){
            listData.addAll(getAddedBgList(node));
        }
        L.e("getIconArray", "listSize:"+listData.size());
        return listData;
    }
    private ImageViewBgFragment bgFragment;
    private ArrayList<String> listUnLock;
    /**
     * Only the reference is stored. It is read when page data is built, so pages built before this
     * call keep their old lock states.
     */
    public void setListUnLock(ArrayList<String> list){
        this.listUnLock=list;
    }
    /**
     * Creates the folder if it is missing before listing it. Each file becomes an entry with next
     * URL addBg, in the order listFiles returns, which File does not specify.
     */
    private  ArrayList<DataNode> getAddedBgList(LayoutNode node){
        ArrayList<DataNode> listBgs = new ArrayList<>();
        String uri = Utils.getMyBgPath(context);
        if (!new File(uri).exists())
            new File(uri).mkdirs();
        L.e("getData","Node:"+uri);
        File file = new File(uri);
        File[] addFiles = file.listFiles();
        if(addFiles!=null&&addFiles.length>0){
            for (int i = 0; i < addFiles.length; i++) {
                DataNode dataNode = getDataNode(node);
                dataNode.setLog(addFiles[i].getPath());
                dataNode.setIcon(addFiles[i].getPath());
                dataNode.setType(1);
                dataNode.setNextUrl("addBg");
                listBgs.add(dataNode);
            }
        }
        return listBgs;
    }
    /**
     * Starts with a fixed add-person entry, then appends one entry per face file. All entries are
     * marked ps with next URL addPeople.
     */
    private  ArrayList<DataNode> getAddedPeopleList(LayoutNode node){
        ArrayList<DataNode> listBgs = new ArrayList<>();
        DataNode dataNode = getDataNode(node);
        dataNode.setLog("icon/add_ps.png");
        dataNode.setIcon("icon/add_ps.png");
        dataNode.setType(1);
        dataNode.setNextUrl("addPeople");
        dataNode.setPs(true);
        listBgs.add(dataNode);
        L.e("getData","Node:getAddedPeopleList");
        String[] uri = iniSourse();

        if(uri!=null&&uri.length>0){
            L.e("getData","Node:"+uri.length);
        }
        // iniSourse returns an empty array rather than null, so with no folder the loop adds
        // nothing.
        for (int i = 0; i < uri.length; i++) {
            L.e("getData","Node("+i+"):"+uri[i]);
                DataNode dataNode2 = getDataNode(node);
                dataNode2.setLog(uri[i]);
                dataNode2.setIcon(uri[i]);
                dataNode2.setType(1);
                dataNode2.setNextUrl("addPeople");
                dataNode2.setPs(true);
                listBgs.add(dataNode2);
        }
        return listBgs;
    }
    public void flushPs() {
        // Treats page 0 as the people page: it rebuilds that page's list from the face folder and
        // hands the list to the fragment, which getItem takes from the cache if it was already
        // built.
        ArrayList<DataNode> listBgs=getAddedPeopleList(list.get(0));
        ImageViewFragment fragmentImg=(ImageViewFragment)getItem(0);
        fragmentImg.setDatas(listBgs);
    }
private String iconPath;
private Context context;
    private ArrayList<LayoutNode> list;
    private AdapterView.OnItemClickListener onItemClick;
    private HashMap<String,ImageViewFragment> listHash=new HashMap<>();
    private int count=0;
    @Override
    public int getCount() {
        return count;
    }
    public Boolean getIsColor(int pos) {
        // True for the titles getItem gives negative-tips pages, and for any other title
        // containing color.
        return list.get(pos).getTitle().contains("color");
    }
    public int getLayer(int pos) {
        return list.get(pos).getLayer();
    }

    /**
     * startUpdate, finishUpdate and destroyItem only call through to FragmentPagerAdapter.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
    public String[] iniSourse() {
        // Lists the myFace folder under the app files directory. When listFiles returns null, for
        // example if the folder does not exist, the result is an empty array.
        String path=Utils.getFilesDirPath(context)+"/myFace";
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return new String[0];
        }
        String[] items = new String[files.length];
        final String[] values= new String[files.length];
        for (int i = 0; i < files.length; i++) {
            values[i]=files[i].getPath();
            items[i] = "Icon " + i;
        }
        // Sorts by the number contained in each path, highest first
        Arrays.sort(values, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Keeps only digits and signs from the name. For example, face12.png gives 12 and
                // face3.png gives 3, so compare returns (int)(3-12) = -9 and 12 sorts first. The
                // int cast truncates, so numbers less than 1 apart compare as equal.
                String l=new File(lhs).getName().replaceAll("[^-+\\d]","");
                String r=new File(rhs).getName().replaceAll("[^-+\\d]","");
                Double s1=Double.parseDouble(l);
                Double s2=Double.parseDouble(r);
                return (int)(s2-s1);
            }
        });
        return values;
    }
    /**
     * Builds the base entry that every tab builder starts from, copying next URL, edit, tips and
     * the delete flag (as deleteAdd) from the page's node.
     */
    private DataNode getDataNode(LayoutNode node){
        DataNode dataNode = new DataNode();
        dataNode.setNextUrl(node.getNextUrl());
        dataNode.setEdit(node.getEdit());
        dataNode.setTips(node.getTips());
        dataNode.setDeleteAdd(node.getDelete());
        int i=1;
        // Type 2 marks color entries and type 1 marks image entries, the same values the tab
        // builders set.
        if(node.getTips()<0)i=2;
        dataNode.setType(i);
        return dataNode;
    }
    public void addBgData(String url) {
        // bgFragment is assigned only when getItem first builds a tips-0 page, so this call must
        // come after that.
        bgFragment.addBgData( url);
    }
}
