/*
 * Shows the privacy policy HTML bundled in the app's assets inside a WebView, with a back button
 * that pops the fragment back stack. While the fragment lives, it hides the host MainActivity's
 * navigation. The navigation is hidden in onStart but only restored in onDestroy, so it stays
 * hidden while the fragment is stopped but not yet destroyed.
 */
package com.lorrimex.apoloablis.module.privacypolicy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.module.main.MainActivity

class PrivacyPolicyFragment : BaseFragment() {

    companion object {

        val TAG = "PrivacyPolicyFragment"

        fun newInstance(): PrivacyPolicyFragment {
            return PrivacyPolicyFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initActions()
        initView()
    }

    private fun initActions() {

        requireView().findViewById<ImageButton>(R.id.btnBack).setOnClickListener {

            // fragmentManager is null once the fragment is detached, and then the click does
            // nothing.
            fragmentManager?.popBackStack()
        }
    }

    private fun initView() {

        requireView().findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/flares_privacy_policy.html")
    }


    /**
     * The `as?` cast means a host other than MainActivity simply gets no navigation change.
     */
    override fun onStart() {
        super.onStart()

        (activity as? MainActivity)?.hideNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()

        (activity as? MainActivity)?.showNavigation()
    }
}
