/*
 * Lists the five onboarding slides in the order they are passed to setupSlidesAdapter. Each is
 * built from resource ids for title, message and image, with showNew off. The JvmName annotation
 * fixes the JVM facade class name as SlidesFragmentKt.
 */
@file:JvmName("SlidesFragmentKt")

package il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding

import il.co.jaldaza.cemeterynavigation.R

internal val onBoardingPages: List<SlidePage.Res> = listOf(
  SlidePage.Res(
    R.string.slides_1_title,
    R.string.slides_1_message,
    R.drawable.slides_1,
    showNew = false
  ),
  SlidePage.Res(
    R.string.slides_2_title,
    R.string.slides_2_message,
    R.drawable.slides_2,
    showNew = false
  ),
  SlidePage.Res(
    R.string.slides_3_title,
    R.string.slides_3_message,
    R.drawable.slides_3,
    showNew = false
  ),
  SlidePage.Res(
    R.string.slides_4_title,
    R.string.slides_4_message,
    R.drawable.slides_4,
    showNew = false
  ),
  SlidePage.Res(
    R.string.slides_5_title,
    R.string.slides_5_message,
    R.drawable.slides_5,
    showNew = false
  )
)
