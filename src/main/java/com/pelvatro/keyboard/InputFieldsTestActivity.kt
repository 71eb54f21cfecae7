/*
 * Builds a scrollable screen entirely in code, with no layout resource, holding a column of
 * EditText fields grouped under headers TC-27 to TC-32. onCreate hands off to setupTestFields,
 * which creates a vertical LinearLayout inside a ScrollView, adds each header from
 * createSectionHeader followed by that section's fields, and then installs the ScrollView as the
 * content view. Each field gets a runtime-generated id, a fixed string tag, a hint and a height
 * given in dp. Some fields also get preset text, a minimum line count or a length filter. No state
 * is kept beyond the views themselves.
 */
package com.pelvatro.keyboard

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class InputFieldsTestActivity : AppCompatActivity() {

    /**
     * savedInstanceState is not read here, so every creation of the activity rebuilds all fields
     * from scratch, each with a newly generated id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTestFields()
    }

    private fun setupTestFields() {
        val scrollView = ScrollView(this)
        val mainLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }

        scrollView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // ScrollView accepts only one direct child, so every header and field is added to
        // mainLayout, and only mainLayout is placed in the ScrollView.
        scrollView.addView(mainLayout)

        // TC-27: HTML Input Fields
        mainLayout.addView(createSectionHeader("TC-27: HTML Input Fields"))

        val subjectField = EditText(this).apply {
            // generateViewId returns an id that does not clash with resource ids, but the value
            // can differ between runs. The fixed tag set below is the stable handle, as in
            // findViewWithTag("subject_field_tc27").
            id = View.generateViewId()
            hint = "Subject (e.g., Problem with order)"
            // EditText shows its hint only while it is empty. Because this field starts with text,
            // its hint stays hidden until the user clears the field.
            setText("Problem with order")
            tag = "subject_field_tc27"
            // The height is converted from dp to pixels by screen density and then truncated by
            // toInt. For example, 48 dp becomes 96 px at density 2.0 and 126 px at 2.625. The same
            // pattern sets the 100 dp and 120 dp fields below, where 100 dp at 2.625 gives 262.5,
            // truncated to 262.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(subjectField)

        val messageField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Message body - click here and use Pelvatro"
            tag = "message_field_tc27"
            minLines = 3
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(messageField)

        // TC-28: Plain Text Editor
        mainLayout.addView(createSectionHeader("TC-28: Plain Text Editor"))

        val noteField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Enter a single word (e.g., Invitation) and generate"
            tag = "note_field_tc28"
            minLines = 4
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(noteField)

        // TC-29: Search Field
        mainLayout.addView(createSectionHeader("TC-29: Search Field"))

        val searchField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Search (e.g., How to fix...)"
            tag = "search_field_tc29"
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(searchField)

        // TC-30: Limited to 50 Characters
        mainLayout.addView(createSectionHeader("TC-30: Limited to 50 Characters"))

        val limitedField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Max 50 chars - generate and insert"
            tag = "limited_field_tc30"
            // Assigning filters replaces the whole filter array. LengthFilter(50) keeps the
            // content at 50 characters or fewer by trimming insertions: with 45 characters
            // present, pasting 10 keeps only the first 5.
            filters = arrayOf(InputFilter.LengthFilter(50))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(limitedField)

        // TC-31: Focus Change - Multiple Fields
        mainLayout.addView(createSectionHeader("TC-31: Focus Change - Multiple Fields"))

        // The name field and the problem field below sit under one header, so focus can move
        // directly from one to the other.
        val nameField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Name (e.g., John Smith)"
            tag = "name_field_tc31"
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    48f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(nameField)

        val problemField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Problem description - suggestions should NOT reference name"
            tag = "problem_field_tc31"
            minLines = 3
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(problemField)

        // TC-32: Smart Undo Test
        mainLayout.addView(createSectionHeader("TC-32: Smart Undo Test"))

        val undoTestField = EditText(this).apply {
            id = View.generateViewId()
            hint = "Generate text here, then undo should remove entire phrase"
            tag = "undo_test_field_tc32"
            minLines = 4
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120f,
                    resources.displayMetrics
                ).toInt()
            )
        }
        mainLayout.addView(undoTestField)

        // The ScrollView, not mainLayout, becomes the root view, so the column can scroll when it
        // is taller than the screen.
        setContentView(scrollView)
    }

    /**
     * Returns a bold, full-width header 40 dp tall. The caller adds it to mainLayout just before
     * the fields of its section. textSize 16f is read as sp, and parseColor takes the #RRGGBB
     * form.
     */
    private fun createSectionHeader(title: String): TextView {
        return TextView(this).apply {
            text = title
            textSize = 16f
            setTypeface(null, Typeface.BOLD)
            setTextColor(Color.parseColor("#1976D2"))
            // Left and top padding are converted from 16 dp and 12 dp to pixels. Right and bottom
            // are passed as given, because setPadding takes pixel values.
            setPadding(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    resources.displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12f,
                    resources.displayMetrics
                ).toInt(),
                16,
                8
            )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    40f,
                    resources.displayMetrics
                ).toInt()
            )
        }
    }
}
