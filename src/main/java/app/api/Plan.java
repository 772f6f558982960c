/*
 * Holds one subscription plan as an immutable value: camera and quality limits, destination and
 * input counts, two nullable time fields and a set of feature switches. STARTER and UNLIMITED are
 * two ready-made plans, and ACTIVE_STATUSES groups the status strings treated as active. copy
 * derives a plan that differs only in status and, depending on a mask, validUntil. equals,
 * hashCode and toString cover all 23 fields in declaration order, so a new field has to be added
 * to the constructor, copy, those three methods and both constants' argument lists.
 */
package app.api;

import kotlin.collections.SetsKt;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/** A subscription plan: its status, limits and feature flags. */
public final class Plan {
    public final String code;
    public final String status;
    /**
     * maxCameras and hdmiInputs are -1 in UNLIMITED, so code that reads them cannot treat them as
     * plain non-negative counts.
     */
    public final int maxCameras;
    public final String maxQuality;
    public final boolean watermark;
    public final boolean bibleVerses;
    public final boolean songsLyrics;
    public final boolean layoutsAll;
    public final int directDestinations;
    public final int hdmiInputs;
    public final boolean hdmiOut;
    public final boolean vertical;
    public final boolean isoRecording;
    public final boolean ptz;
    /**
     * expiresAt and validUntil are boxed so they can be null, as they are in both constants;
     * equals and hashCode both accept null for these two.
     */
    public final Long expiresAt;
    public final Long validUntil;
    public final boolean transitionsPro;
    public final boolean autoFraming;
    public final boolean bibleBuiltin;
    public final boolean cloudBackup;
    public final boolean cameraPro;
    public final boolean soundPro;
    public final boolean graphicsPro;
    /**
     * The most limited preset: two cameras, 720p30, watermark on, one direct destination and no
     * HDMI inputs. Every other flag is off, both time fields are null, and its status NONE is not
     * in ACTIVE_STATUSES.
     */
    public static final Plan STARTER = new Plan(
            "STARTER", "NONE", 2, "720p30", true,
            false, false, false, 1, 0,
            false, false, false, false, null, null,
            false, false, false, false, false, false,
            false
    );

    /**
     * The fullest preset: -1 for maxCameras and hdmiInputs, 1080p60, no watermark, two direct
     * destinations and every feature flag true, with status ACTIVE.
     */
    public static final Plan UNLIMITED = new Plan(
            "UNLIMITED", "ACTIVE", -1, "1080p60", false,
            true, true, true, 2, -1,
            true, true, true, true, null, null,
            true, true, true, true, true, true,
            true
    );

    /**
     * A raw Set of the four status strings treated as active. Membership uses String.equals, so
     * case must match exactly.
     */
    public static final Set ACTIVE_STATUSES = SetsKt.setOf(new String[]{"ACTIVE", "GRACE", "TEMP_GRACE", "TRIAL"});

    /**
     * Stores each argument unchanged with no range or null checks. A plan built with a null code,
     * status or maxQuality throws from hashCode.
     */
    public Plan(String code,
                String status,
                int maxCameras,
                String maxQuality,
                boolean watermark,
                boolean bibleVerses,
                boolean songsLyrics,
                boolean layoutsAll,
                int directDestinations,
                int hdmiInputs,
                boolean hdmiOut,
                boolean vertical,
                boolean isoRecording,
                boolean ptz,
                Long expiresAt,
                Long validUntil,
                boolean transitionsPro,
                boolean autoFraming,
                boolean bibleBuiltin,
                boolean cloudBackup,
                boolean cameraPro,
                boolean soundPro,
                boolean graphicsPro
    ) {
        this.code = code;
        this.status = status;
        this.maxCameras = maxCameras;
        this.maxQuality = maxQuality;
        this.watermark = watermark;
        this.bibleVerses = bibleVerses;
        this.songsLyrics = songsLyrics;
        this.layoutsAll = layoutsAll;
        this.directDestinations = directDestinations;
        this.hdmiInputs = hdmiInputs;
        this.hdmiOut = hdmiOut;
        this.vertical = vertical;
        this.isoRecording = isoRecording;
        this.ptz = ptz;
        this.expiresAt = expiresAt;
        this.validUntil = validUntil;
        this.transitionsPro = transitionsPro;
        this.autoFraming = autoFraming;
        this.bibleBuiltin = bibleBuiltin;
        this.cloudBackup = cloudBackup;
        this.cameraPro = cameraPro;
        this.soundPro = soundPro;
        this.graphicsPro = graphicsPro;
    }

    /**
     * Returns a new plan that copies every field from plan except two. status always comes from
     * the argument, even when it is null, and validUntil is chosen by mask.
     */
    public static Plan copy(Plan plan, String status, Long validUntil, int mask) {
        String code = plan.code;
        int maxCameras = plan.maxCameras;
        String maxQuality = plan.maxQuality;
        boolean watermark = plan.watermark;
        boolean bibleVerses = plan.bibleVerses;
        boolean songsLyrics = plan.songsLyrics;
        boolean layoutsAll = plan.layoutsAll;
        int directDestinations = plan.directDestinations;
        int hdmiInputs = plan.hdmiInputs;
        boolean hdmiOut = plan.hdmiOut;
        boolean vertical = plan.vertical;
        boolean isoRecording = plan.isoRecording;
        boolean ptz = plan.ptz;
        Long expiresAt = plan.expiresAt;
        // Bit 15 (32768) of mask keeps the source plan's validUntil and ignores the argument; bit
        // 15 lines up with validUntil's place as the sixteenth constructor parameter. Example:
        // copy(p, "GRACE", 5L, 32768) keeps p.validUntil, while mask 0 gives validUntil 5. No
        // other mask bit has any effect.
        Long value = ((mask & 32768) != 0) ? plan.validUntil : validUntil;
        boolean transitionsPro = plan.transitionsPro;
        boolean autoFraming = plan.autoFraming;
        boolean bibleBuiltin = plan.bibleBuiltin;
        boolean cloudBackup = plan.cloudBackup;
        boolean cameraPro = plan.cameraPro;
        boolean soundPro = plan.soundPro;
        boolean graphicsPro = plan.graphicsPro;
        // Arguments must stay in constructor order. Swapping two booleans next to each other would
        // still compile and silently mix up the feature flags.
        return new Plan(
                code, status, maxCameras,maxQuality, watermark,
                bibleVerses, songsLyrics, layoutsAll, directDestinations, hdmiInputs,
                hdmiOut, vertical, isoRecording, ptz, expiresAt, value,
                transitionsPro, autoFraming, bibleBuiltin, cloudBackup, cameraPro,
                soundPro, graphicsPro
        );
    }

    /**
     * Compares field by field and stops at the first difference. Intrinsics.areEqual compares the
     * String and Long fields null-safely, and primitives use ==.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Plan)) {
            return false;
        }
        Plan plan = (Plan) other;
        String that = plan.code;
        if (!Intrinsics.areEqual(this.code, that)) {
            return false;
        } else if (!Intrinsics.areEqual(status, plan.status)) {
            return false;
        } else if (maxCameras != plan.maxCameras) {
            return false;
        } else if (!Intrinsics.areEqual(maxQuality, plan.maxQuality)) {
            return false;
        } else if (watermark != plan.watermark) {
            return false;
        } else if (bibleVerses != plan.bibleVerses) {
            return false;
        } else if (songsLyrics != plan.songsLyrics) {
            return false;
        } else if (layoutsAll != plan.layoutsAll) {
            return false;
        } else if (directDestinations != plan.directDestinations) {
            return false;
        } else if (hdmiInputs != plan.hdmiInputs) {
            return false;
        } else if (hdmiOut != plan.hdmiOut) {
            return false;
        } else if (vertical != plan.vertical) {
            return false;
        } else if (isoRecording != plan.isoRecording) {
            return false;
        } else if (ptz != plan.ptz) {
            return false;
        } else if (!Intrinsics.areEqual(this.expiresAt, plan.expiresAt)) {
            return false;
        } else if (!Intrinsics.areEqual(validUntil, plan.validUntil)) {
            return false;
        } else if (transitionsPro != plan.transitionsPro) {
            return false;
        } else if (autoFraming != plan.autoFraming) {
            return false;
        } else if (bibleBuiltin != plan.bibleBuiltin) {
            return false;
        } else if (cloudBackup != plan.cloudBackup) {
            return false;
        } else if (cameraPro != plan.cameraPro) {
            return false;
        } else if (soundPro != plan.soundPro) {
            return false;
        } else return graphicsPro == plan.graphicsPro;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier hash over exactly the fields that equals compares, so equal plans hash
        // alike, and int overflow simply wraps. code, status and maxQuality are dereferenced
        // directly and must be non-null here, while a null Long field contributes 0.
        int hashSum = this.code.hashCode() * 31;
        hashSum = (this.status.hashCode() + hashSum) * 31;
        hashSum = (Integer.hashCode(this.maxCameras) + hashSum) * 31;
        hashSum = (this.maxQuality.hashCode() + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.watermark) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.bibleVerses) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.songsLyrics) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.layoutsAll) + hashSum) * 31;
        hashSum = (Integer.hashCode(this.directDestinations) + hashSum) * 31;
        hashSum = (Integer.hashCode(this.hdmiInputs) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.hdmiOut) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.vertical) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.isoRecording) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.ptz) + hashSum) * 31;
        Long expiresAt = this.expiresAt;
        hashSum = (hashSum + (expiresAt == null ? 0 : expiresAt.hashCode())) * 31;
        Long validUntil = this.validUntil;
        hashSum = (hashSum + (validUntil != null ? validUntil.hashCode() : 0)) * 31;
        hashSum = (Boolean.hashCode(this.transitionsPro) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.autoFraming) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.bibleBuiltin) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.cloudBackup) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.cameraPro) + hashSum) * 31;
        hashSum = (Boolean.hashCode(this.soundPro) + hashSum) * 31;
        return Boolean.hashCode(this.graphicsPro) + hashSum;
    }

    @Override
    public final String toString() {
        // Prints every field as name=value in declaration order, with a null Long shown as null.
        return "Plan(code=" + this.code + ", status=" + this.status + ", maxCameras=" + this.maxCameras + ", maxQuality=" + this.maxQuality + ", watermark=" + this.watermark + ", bibleVerses=" + this.bibleVerses + ", songsLyrics=" + this.songsLyrics + ", layoutsAll=" + this.layoutsAll + ", directDestinations=" + this.directDestinations + ", hdmiInputs=" + this.hdmiInputs + ", hdmiOut=" + this.hdmiOut + ", vertical=" + this.vertical + ", isoRecording=" + this.isoRecording + ", ptz=" + this.ptz + ", expiresAt=" + this.expiresAt + ", validUntil=" + this.validUntil + ", transitionsPro=" + this.transitionsPro + ", autoFraming=" + this.autoFraming + ", bibleBuiltin=" + this.bibleBuiltin + ", cloudBackup=" + this.cloudBackup + ", cameraPro=" + this.cameraPro + ", soundPro=" + this.soundPro + ", graphicsPro=" + this.graphicsPro + ')';
    }
}
