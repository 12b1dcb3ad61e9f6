package com.melnerel.mittibihar2425;

/**
 * Built by the screens, which each show their alerts through their own showAlertDialog.
 */
public class AlertDialogManager {
}
