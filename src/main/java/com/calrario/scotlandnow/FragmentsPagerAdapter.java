package com.calrario.scotlandnow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentsPagerAdapter extends FragmentStatePagerAdapter {

	List<New> list;

	public FragmentsPagerAdapter(FragmentManager fm, ArrayList<New> fragmentsContent) {
		super(fm);
		list = fragmentsContent;
	}

	//THIS METHOD TELLS THE PAGER HOW MANY PAGES WE HAVE
	//IN THIS CASE, WE HAVE ONE PAGE FOR EACH NEWS
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {

		//WE RETURN A NEWSFRAGMENT FOR THE NEWS AT THIS POSITION
		NewsFragment nf = NewsFragment.newInstance(list.get(position));
		return nf;
	}

}
