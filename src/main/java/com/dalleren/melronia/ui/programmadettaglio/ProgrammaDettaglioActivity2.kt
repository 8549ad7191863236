package com.dalleren.melronia.ui.programmadettaglio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalleren.melronia.entities.ListaProgrammiTV
import com.dalleren.melronia.fr.R
import ui.detail.ProgrammaDetailPageFragment

/**
 * The detail pages of a list of programmes, one per programme, opened at the given position.
 */
class ProgrammaDettaglioActivity2 : AppCompatActivity() {

    companion object {
        fun start(activity: Activity, position: Int, label: String, list: ListaProgrammiTV) {
            val intent = Intent(activity, ProgrammaDettaglioActivity2::class.java)
            intent.putExtra("position", position)
            intent.putExtra("lista", list as Parcelable)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lista = intent.getParcelableExtra<ListaProgrammiTV>("lista")!!
        val pager = ViewPager(this)
        pager.id = R.id.pager
        setContentView(pager)
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount() = lista.size

            override fun getItem(position: Int): Fragment {
                val page = ProgrammaDetailPageFragment()
                val args = Bundle()
                args.putParcelable("programmaTV", lista[position])
                page.arguments = args
                return page
            }
        }
        pager.currentItem = intent.getIntExtra("position", 0)
    }
}
