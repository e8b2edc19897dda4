package com.lorrimex.apoloablis.base

import androidx.fragment.app.Fragment
import com.lorrimex.apoloablis.module.main.MainActivity

open class BaseFragment : Fragment() {

    // Puts the fragment over the current screen; Back returns
    fun showFragment(fragment: BaseFragment) {
        (activity as MainActivity).addFragment(fragment)
    }

    // Replaces the current screen; Back returns
    fun startFragment(fragment: BaseFragment) {
        (activity as MainActivity).replaceFragment(fragment)
    }
}
