/*
 * Edits the user's profile: name, motto, link and an optional new picture, through
 * ProfilePresenter with this fragment as its view. The view first fetches the current profile, and
 * onRenderProfile fills the fields. Tapping the picture opens an image picker, and the chosen
 * image is copied into a cache file that is shown at once and kept in mFile. Save sends the fields
 * and that file to the presenter, and onSaved pops this fragment off the back stack.
 */
package com.lorrimex.apoloablis.module.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.bumptech.glide.Glide
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.ProgressBarHandler
import com.lorrimex.apoloablis.model.Contact
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class UpdateProfileFragment : BaseFragment(), ProfileView {

    companion object {
        /**
         * Sent with the image picker intent and checked in onActivityResult.
         */
        const val REQ_PICK_IMAGE = 301

        fun newInstance() = UpdateProfileFragment()
    }

    private lateinit var mPresenter: ProfilePresenter
    private lateinit var mProgressBarHandler: ProgressBarHandler
    /**
     * Stays null until an image is picked, so saving without a new picture passes null to
     * updateProfile.
     */
    private var mFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = ProfilePresenter(this)
        // Created here, so both exist before onViewCreated wires the buttons.
        mProgressBarHandler = ProgressBarHandler(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_update_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CircleImageView>(R.id.ivProfile).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_PICK_IMAGE)
        }

        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            mPresenter.updateProfile(
                requireView().findViewById<EditText>(R.id.etName).text.toString(),
                requireView().findViewById<EditText>(R.id.etMotto).text.toString(),
                requireView().findViewById<EditText>(R.id.etLink).text.toString(),
                mFile
            )
        }

        // Fetched after the listeners are set. The answer fills the three fields through
        // onRenderProfile.
        mPresenter.getMyProfile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the picker is cancelled, so the check below skips that case.
        val uri = data?.data
        if (requestCode == REQ_PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            // Keep the picked image as a file for the upload
            val file = File(requireContext().cacheDir, "profile_${System.currentTimeMillis()}.jpg")
            // The !! throws if the resolver returns no stream for the uri.
            requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            mFile = file
            // The preview loads the local copy, which is the same file that Save will send.
            Glide.with(this).load(file).into(requireView().findViewById<CircleImageView>(R.id.ivProfile))
        }
    }

    override fun onRenderProfile(contact: Contact) {
        requireView().findViewById<EditText>(R.id.etName).setText(contact.name)
        requireView().findViewById<EditText>(R.id.etMotto).setText(contact.motto)
        requireView().findViewById<EditText>(R.id.etLink).setText(contact.link)
    }

    override fun onSaved() {
        // Popping the back stack returns to the screen that showFragment or startFragment left
        // behind.
        parentFragmentManager.popBackStack()
    }

    override fun showLoading() {
        mProgressBarHandler.showProgressDialog()
    }

    override fun hideLoading() {
        mProgressBarHandler.hideProgressDialog()
    }

    override fun onError(message: String) {
        DialogUtil.showMessage(requireContext(), message)
    }
}
