/*
 * Binds one Task to a task-details screen found under a root view and routes taps back through a
 * Listener. show fills the title, description, due date, place, comment, location and photo forms,
 * status and assignee. It hides each optional section whose data is null, sets each required form
 * label and each button colour, and attaches click handlers that pass the task to the listener.
 * setEnabled later switches the form buttons and the status and assignee frames on or off without
 * calling show again. The listener must be assigned before the user can tap anything that show
 * wired up.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.Task
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.PlaceReference

/**
 * All views are looked up once, at construction, so rootView must already hold the task layout;
 * later calls to show only rewrite these views.
 */
class TaskComponent(private val rootView: View) {

    private val context: Context = rootView.context

    // UI elements //
    private val task_title_text: TextView? = rootView.findViewById(R.id.task_title_text)

    private val task_description_root: CardView? = rootView.findViewById(R.id.task_description_root)
    private val task_description_text: TextView? = rootView.findViewById(R.id.task_description_text)

    private val task_date_root: CardView? = rootView.findViewById(R.id.task_date_root)
    private val task_date_text: TextView? = rootView.findViewById(R.id.task_date_text)

    private val task_place_root: CardView? = rootView.findViewById(R.id.task_place_root)
    private val task_place_text: TextView? = rootView.findViewById(R.id.task_place_text)
    private val task_place_navigateButton: Button? = rootView.findViewById(R.id.task_place_navigateButton)

    private val task_comments_text: TextView? = rootView.findViewById(R.id.task_comments_text)
    private val task_comments_button: Button? = rootView.findViewById(R.id.task_comments_button)

    private val task_locationUpdate_label: TextView? = rootView.findViewById(R.id.task_locationUpdate_label)
    /**
     * Keeps the label text from the layout so that each show call builds the required-star label
     * from this text, not from a label that already ends in a star. The !! throws at construction
     * if the layout lacks this view.
     */
    private val task_locationUpdate_label_defaultText = task_locationUpdate_label!!.text
    private val task_locationUpdate_root: CardView? = rootView.findViewById(R.id.task_locationUpdate_root)
    private val task_locationUpdate_text: TextView? = rootView.findViewById(R.id.task_locationUpdate_text)
    private val task_locationUpdate_button: Button? = rootView.findViewById(R.id.task_locationUpdate_button)

    private val task_photoUpdate_label: TextView? = rootView.findViewById(R.id.task_photoUpdate_label)
    /**
     * Same as the location label: the layout's photo label text is kept so that repeated show
     * calls add the star only once.
     */
    private val task_photoUpdate_label_defaultText = rootView.findViewById<TextView>(R.id.task_photoUpdate_label).text

    private val task_photoUpdate_root: CardView? = rootView.findViewById(R.id.task_photoUpdate_root)
    private val task_photoUpdate_text: TextView? = rootView.findViewById(R.id.task_photoUpdate_text)
    private val task_photoUpdate_button: Button? = rootView.findViewById(R.id.task_photoUpdate_button)
    private val task_photoUpdate_showButton: Button? = rootView.findViewById(R.id.task_photoUpdate_showButton)

    // Status & assignee //
    private val task_status_text: TextView? = rootView.findViewById(R.id.task_status_text)
    private val task_status_frame: ConstraintLayout? = rootView.findViewById(R.id.task_status_frame)

    private val task_assignee_text: TextView? = rootView.findViewById(R.id.task_assignee_text)
    private val task_assignee_frame: ConstraintLayout? = rootView.findViewById(R.id.task_assignee_frame)

    private val task_scrollView: NestedScrollView? = rootView.findViewById(R.id.task_scrollView)

    private val task_assignee_changeLabel: TextView? = rootView.findViewById(R.id.task_assignee_changeLabel)

    private val task_closedMessage: TextView? = rootView.findViewById(R.id.task_closedMessage)

    private val task_status_changeLabel: TextView? = rootView.findViewById(R.id.task_status_changeLabel)

    /**
     * The three form buttons that setEnabled switches as a group; any entry that is null makes
     * setEnabled throw.
     */
    private val formUpdateButtons = arrayOf(
        task_comments_button,
        task_locationUpdate_button,
        task_photoUpdate_button
    )

    // Public methods //
    interface Listener {
        // Each callback receives the Task passed to the show call that wired the tap, not a newer
        // copy.
        fun onUpdateCommentClick(task: Task)
        fun onUpdateLocationClick(task: Task)
        fun onUpdatePhotoClick(task: Task)
        fun onShowImageClick(task: Task)
        fun onUpdateStatusClick(task: Task)
        fun onUpdateAssigneeClick(task: Task)
    }

    /**
     * Must be set before any wired view is tapped, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    fun show(task: Task, fragmentManager: FragmentManager) {
        task_title_text!!.text = task.title

        //// Description
        task_description_root!!.isVisibleOrGone = task.description != null
        task_description_text!!.text = task.description

        //// Due-date
        task_date_root!!.isVisibleOrGone = task.dueDate != null
        // A null due date sets the text to null and hides the whole card.
        task_date_text!!.text = task.dueDate?.let { context.texts().date(it) }

        //// Place
        // (place button)
        task_place_root!!.isVisibleOrGone = task.place != null
        task_place_text!!.text = task.place?.description

        // The navigate button shows only when the place has a reference; the click handler reads
        // the reference again and does nothing if it is null.
        task_place_navigateButton!!.isVisibleOrGone = task.place?.placeReference != null
        task_place_navigateButton!!.setOnClickListener { task.place?.placeReference?.let { openPlace(it) } }

        //// Task update comments
        task_comments_text!!.text = task.comment
        task_comments_button!!.setOnClickListener{
            listener.onUpdateCommentClick(task)
        }

        //// Task update location
        task_locationUpdate_root!!.isVisibleOrGone = task.locationAction != null
        // When locationAction is null, the card is hidden and its text, handler and label keep
        // whatever the previous show call set. Example: lat 32.0, lon 34.8, accuracy 5 gives
        // "(32.0, 34.8) <accuracy label>: 5.0"; without an accuracy only the bracketed pair is
        // shown, and without a location the text is null.
        task.locationAction?.let { locationAction ->
            task_locationUpdate_text!!.text = locationAction.location?.let { loc ->
                "(${ loc.lat.toFloat() }, ${ loc.lon.toFloat() })" +
                        loc.accuracy?.toFloat()?.let { " ${ context.getString(R.string.tasks_task_update_location_accuracy_label) }: $it" }.orEmpty()
            }
            task_locationUpdate_button!!.setOnClickListener {
                listener.onUpdateLocationClick(task)
            }
            task_locationUpdate_label!!.text = textLabelRequired(task_locationUpdate_label_defaultText, locationAction.required)
        }

        //// Set forms colors
        setEditButtonsColor(task)

        //// Task update photo
        task_photoUpdate_root!!.isVisibleOrGone = task.photoAction != null
        // The text shows the photo-available string only when a photo URL exists, and the
        // show-image button is visible only in that case too.
        task.photoAction?.let { photoAction ->
            task_photoUpdate_text!!.text = photoAction.photoUrl?.let { context.getString(R.string.tasks_task_form_photo_available) }
            task_photoUpdate_label!!.text = textLabelRequired(task_photoUpdate_label_defaultText, photoAction.required)
            task_photoUpdate_button!!.setOnClickListener {
                listener.onUpdatePhotoClick(task)
            }

            task_photoUpdate_showButton!!.isVisibleOrGone = photoAction.photoUrl != null
            task_photoUpdate_showButton!!.setOnClickListener { listener.onShowImageClick(task) }
        }

        //// Task status
        task_status_text!!.text = task.status?.name
        task_status_frame!!.setOnClickListener{
            listener.onUpdateStatusClick(task)
        }

        //// Task assignee
        task_assignee_text!!.text = task.assignee?.name
        task_assignee_frame!!.setOnClickListener{
            listener.onUpdateAssigneeClick(task)
        }

        // The closed notice only reflects the flag; the buttons stay enabled here unless
        // setEnabled is called.
        task_closedMessage!!.isVisibleOrGone = task.closedToChanges
    }

    /**
     * A closed task tints all three buttons light grey. Otherwise the comment button uses the
     * app's main colour, and the location and photo buttons are green once their action is
     * executed and red if not. A missing action counts as not executed.
     */
    private fun setEditButtonsColor(task: Task) {
        val closed = task.closedToChanges

        setBackgroundTintColor(
            task_comments_button!!,
            if (closed) Color.LTGRAY else ContextCompat.getColor(context, R.color.colorMain)
        )

        setBackgroundTintColor(
            task_locationUpdate_button!!,
            if (closed) Color.LTGRAY else textColorOfExecuted(task.locationAction?.executed ?: false)
        )

        setBackgroundTintColor(
            task_photoUpdate_button!!,
            if (closed) Color.LTGRAY else textColorOfExecuted(task.photoAction?.executed ?: false)
        )
    }

    private fun showIsOpen(isOpen: Boolean) {
        // Visible as disabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            task_scrollView!!.foreground = if (isOpen) null else ColorDrawable(Color.argb(128, 0, 0, 0))

        // Disable touch: swallow all touches while closed
        task_scrollView!!.setOnTouchListener(if (isOpen) null else View.OnTouchListener { _, _ -> true })

        task_closedMessage!!.isVisibleOrGone = !isOpen
    }

    /**
     * Example: a required label "Photo" becomes "Photo*", with only the star in red. SpannedString
     * returns a fixed copy of the built text; a label that is not required is returned unchanged.
     */
    private fun textLabelRequired(
        labelText: CharSequence,
        required: Boolean
    ): CharSequence {
        return if (required) {
            with(SpannableStringBuilder()) {
                append(labelText)
                val start = length
                append('*')
                setSpan(ForegroundColorSpan(Color.RED), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                SpannedString(this)
            }
        } else
            labelText
    }

    /**
     * The cast accepts only a DesirePlace; any other PlaceReference type throws ClassCastException
     * when the navigate button is tapped.
     */
    private fun openPlace(placeReference: PlaceReference) {
        openRouting(routingNavigation(placeReference as DesirePlace))
    }

    /**
     * statusEnabled defaults to isEnabled, so setEnabled(false, true) locks the forms and the
     * assignee but leaves the status frame usable.
     */
    fun setEnabled(isEnabled: Boolean, statusEnabled: Boolean = isEnabled) {
        for (button in formUpdateButtons)
            button!!.isEnabled = isEnabled

        setFrameEnabled(isEnabled, task_assignee_text!!, task_assignee_changeLabel!!, task_assignee_frame!!)
        setFrameEnabled(statusEnabled, task_status_text!!, task_status_changeLabel!!, task_status_frame!!)
    }

    /**
     * Dims the value to 40% and its label to 50% when disabled. Disabling the frame stops the
     * click handler set in show from firing.
     */
    private fun setFrameEnabled(
        isEnabled: Boolean,
        textView: View,
        labelView: View,
        frameView: View
    ) {
        textView.alpha = if (isEnabled) 1f else 0.4f
        labelView.alpha = if (isEnabled) 1f else 0.5f

        frameView.isEnabled = isEnabled
    }

    /**
     * Used as a button tint, not a text colour: green for an executed action, red otherwise.
     */
    private fun textColorOfExecuted(executed: Boolean): Int {
        return if (executed) Color.GREEN else Color.RED
    }
}

// Helpers //
private fun setBackgroundTintColor(button: Button, color: Int) {
    // One colour is applied to every button state, so pressed and disabled states show the same
    // tint.
    button.backgroundTintList =
        ColorStateList.valueOf(color)
}
