/*
 * Runs the profile editing screen, where the user changes name, surname, birthday and avatar.
 * Input goes to EditProfileFeature as Msg values: the save button sends EditAccount with the three
 * field texts, and a picked image sends UploadAvatar. renderState draws the feature's State, and
 * handleNews reacts to one-off failure and success events. An avatar change runs in steps: the
 * avatar tap opens a chooser, the choice requests a permission, a granted permission opens the
 * camera or gallery, and the result Uri is sent for upload. The result launchers are created as
 * properties so they are registered while the fragment is being built.
 */
package ru.elretix.droid.dashboard.profile.edit_profile

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.github.terrakok.cicerone.Router
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentEditProfileBinding
import ru.elretix.droid.shared.entity.Profile
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.load

class EditProfileFragment :
    ElmFragment<EditProfileFeature.State, EditProfileFeature.News>(R.layout.fragment_edit_profile) {

    private val router: Router by inject()
    override val viewModelFeature: EditProfileFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<EditProfileFeature>()
    }
    private val viewBinding by viewBinding(FragmentEditProfileBinding::bind)
    /**
     * Holds the camera output Uri between launch and result, because TakePicture only reports a
     * success flag and not the Uri.
     */
    private var latestTmpUri: Uri? = null
    /**
     * The same pattern parses the stored birthday and formats the picker's choice, so a value such
     * as 2000-03-15 keeps its shape.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    private val cameraImageResult =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (isSuccess) latestTmpUri?.let { uri ->
                viewModelFeature.accept(EditProfileFeature.Msg.UploadAvatar(uri))
            }
        }
    private val galleryImageResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { viewModelFeature.accept(EditProfileFeature.Msg.UploadAvatar(it)) }
        }
    private val cameraPermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isSuccess: Boolean ->
            if (isSuccess) selectImageFromCamera()
        }
    private val galleryPermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isSuccess: Boolean ->
            if (isSuccess) selectImageFromGallery()
        }

    /**
     * The permission in use is chosen by the dialog item, and a denied request does nothing.
     */
    private val cameraPermission = Manifest.permission.CAMERA
    private val galleryPermission = Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() = with(viewBinding) {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        btnSave.setOnClickListener {
            viewModelFeature.accept(
                EditProfileFeature.Msg.EditAccount(
                    etName.text?.toString().orEmpty(),
                    etSurname.text?.toString().orEmpty(),
                    etBirthday.text?.toString().orEmpty()
                )
            )
        }

        ivAvatar.setOnClickListener {
            // Taps are ignored while an avatar upload is in progress, so only one upload runs at a
            // time.
            if (!viewModelFeature.getState().value.isAvatarLoading) changeAvatar()
        }
    }

    private fun changeAvatar() {
        MaterialAlertDialogBuilder(requireContext())
            .setItems(arrayOf(getString(R.string.camera), getString(R.string.gallery))) { _, which ->
                when (which) {
                    // The indexes follow the order of the items array, so 0 is camera and 1 is
                    // gallery.
                    0 -> cameraPermissionResult.launch(cameraPermission)
                    1 -> galleryPermissionResult.launch(galleryPermission)
                }
            }
            .create()
            .show()
    }

    override fun renderState(state: EditProfileFeature.State) {
        // A null profile leaves the text fields and avatar as they are, while the visibility flags
        // below are still applied.
        state.profile?.let { renderFields(it) }
        with(viewBinding) {
            stateError.visibility = if (state.isErrorVisible) View.VISIBLE else View.GONE
            viewLoading.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            pbAvatarLoading.visibility = if (state.isAvatarLoading) View.VISIBLE else View.GONE
        }
    }

    private fun renderFields(profile: Profile) = with(viewBinding) {
        ivAvatar.load(
            profile.pictures?.original,
            R.drawable.ic_user,
            R.drawable.ic_user,
            RequestOptions().circleCrop()
        )
        // Only blank fields are filled, so later renders do not overwrite what the user typed. A
        // field the user clears gets the stored value back on the next render.
        if (etName.text.isNullOrBlank()) etName.setText(profile.name.orEmpty())
        if (etSurname.text.isNullOrBlank()) etSurname.setText(profile.surname.orEmpty())
        if (etBirthday.text.isNullOrBlank()) etBirthday.setText(profile.birthday.orEmpty())
        // The listener is bound again on each render, so the picker always starts from the latest
        // profile.
        etBirthday.setOnClickListener { selectBirthday(profile) }
    }

    private fun selectBirthday(profile: Profile) {
        val calendar = Calendar.getInstance()
        // A null or unparsable birthday throws inside runCatching and is ignored, so the picker
        // opens at the current date.
        runCatching { calendar.time = dateFormat.parse(profile.birthday!!) }
        val picker = MaterialDatePicker.Builder
            .datePicker()
            .setSelection(calendar.timeInMillis)
            .build()
        picker.addOnPositiveButtonClickListener {
            setBirthday(it)
        }
        picker.show(childFragmentManager, null)
    }

    private fun setBirthday(ms: Long?) {
        // A null selection leaves the field unchanged.
        if (ms != null) viewBinding.etBirthday.setText(dateFormat.format(Date(ms)))
    }

    private fun selectImageFromCamera() {
        // The launch waits until the fragment is at least started, so the camera activity is not
        // opened from a stopped fragment.
        lifecycleScope.launchWhenStarted {
            getTmpFileUri().let { uri ->
                latestTmpUri = uri
                cameraImageResult.launch(uri)
            }
        }
    }

    private fun selectImageFromGallery() {
        galleryImageResult.launch("image/*")
    }

    private fun getTmpFileUri(): Uri {
        // The file goes in the app cache directory, and its FileProvider Uri lets the camera app
        // write the photo there.
        val tmpFile = File.createTempFile("tmp_image_file", ".png", requireContext().cacheDir).apply {
            createNewFile()
            deleteOnExit()
        }

        return FileProvider.getUriForFile(
            requireContext().applicationContext,
            "ru.elrebex.booksaloud.provider",
            tmpFile
        )
    }

    override fun handleNews(news: EditProfileFeature.News) {
        when (news) {
            is EditProfileFeature.News.Failure -> {
                showMessage(news.message)
            }
            EditProfileFeature.News.EditedSuccessfully -> {
                showMessage(R.string.success)
                // After a successful save the screen closes.
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        // Back navigation goes through the Router, and both the toolbar button and a successful
        // save use this path.
        router.exit()
    }
}
