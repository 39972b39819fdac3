/*
 * Supplies a fixed palette of colours to a grid, one square cell per colour. The count is the
 * palette length and the item id is the position. getItem returns the colour int at a position,
 * boxed as an Integer, which ColorDialog casts back. getView reuses recycled cells through a
 * holder stored in the view tag, and only repaints each cell's background.
 */
package com.lorredor.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorredor.shouketong.R;

/**
 * 设置颜色界面Color字样下面的列表的Adapter
 *
 */
public class ColorGridAdapter extends BaseAdapter {
	//颜色数组
	private final int[] colors={Color.parseColor("#000000"),Color.parseColor("#808080"),
			Color.parseColor("#800000"),Color.parseColor("#808000"),
			Color.parseColor("#008000"),Color.parseColor("#008080"),
			Color.parseColor("#000080"),Color.parseColor("#ffffff"),
			Color.parseColor("#c0c0c0"),Color.parseColor("#ff0000"),
			Color.parseColor("#ffff00"),Color.parseColor("#00ff00"),
			Color.parseColor("#00ffff"),Color.parseColor("#0000ff"),
			Color.parseColor("#800080"),Color.parseColor("#808040"),
			Color.parseColor("#004040"),Color.parseColor("#0080ff"),
			Color.parseColor("#004080"),Color.parseColor("#4000ff"),
			Color.parseColor("#804000"),Color.parseColor("#ff00ff"),
			Color.parseColor("#ffff80"),Color.parseColor("#00ff80"),
			Color.parseColor("#80ffff"),Color.parseColor("#8080ff"),
			Color.parseColor("#ff0080"),Color.parseColor("#ff8040")};//颜色的十六进制数值
	/**
	 * Used only to obtain the layout inflater in getView.
	 */
	private Context context;//ColorDialog界面
	/**
	 * Color列表的Adapter构造函数
	 * @param context ColorDialog界面
	 */
	public ColorGridAdapter(Context context){
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// 获取列表项个数
		return colors.length;
	}

	/**
	 * The position must lie between 0 and colors.length - 1, or the array access throws; the int
	 * is autoboxed to Integer here.
	 */
	@Override
	public Object getItem(int position) {
		// 获取选项
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		// 获取选项id
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
			// A recycled cell already carries its holder in the tag, so the findViewById lookups
			// run only when a new cell is inflated.
			if(convertView!=null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.color_grid_unit, null);
				holder=new ViewHolder();
				holder.gridUnit=(ImageView) convertView.findViewById(R.id.grid_unit_color);
				convertView.setTag(holder);
			}
			// The background is set on every call, including reused cells, so a recycled cell
			// never keeps the colour of its previous position.
			holder.gridUnit.setBackgroundColor(colors[position]);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView gridUnit;
	}
}
