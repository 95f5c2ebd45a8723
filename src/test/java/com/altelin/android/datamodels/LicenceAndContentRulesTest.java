package com.altelin.android.datamodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altelin.android.constants.FileType;
import com.altelin.android.lib.pojos.Session;
import com.altelin.ignitor.application.ContentItem;

import org.junit.Test;

/** The rules the licence checks, the table of contents, the launchers and usage rest on. */
public class LicenceAndContentRulesTest {

    private static AccessInfo grant(long startSeconds, long endSeconds, String enabled) {
        AccessInfo info = new AccessInfo();
        info.startDate = startSeconds;
        info.endDate = endSeconds;
        info.isEnabled = enabled;
        return info;
    }

    @Test
    public void licenceStatusFollowsTheWindowOfAnEnabledGrant() {
        AccessInfo info = grant(1000, 2000, "true");
        assertEquals(AccessInfo.LicenseStatus.NOT_STARTED, info.getAccessForGuid(999_999));
        assertEquals(AccessInfo.LicenseStatus.LICENSED, info.getAccessForGuid(1_000_000));
        assertEquals(AccessInfo.LicenseStatus.LICENSED, info.getAccessForGuid(2_000_000));
        assertEquals(AccessInfo.LicenseStatus.EXPIRED, info.getAccessForGuid(2_000_001));
        // A grant the last sync did not send again, or no grant at all, licenses nothing.
        assertEquals(AccessInfo.LicenseStatus.NOT_LICENSED, grant(1000, 2000, "false").getAccessForGuid(1_500_000));
        assertEquals(AccessInfo.LicenseStatus.NOT_LICENSED, new AccessInfo().getAccessForGuid(0));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(grant(now - 60, now + 60, "true").hasAccess());
        assertFalse(grant(now - 120, now - 60, "true").hasAccess());
    }

    @Test
    public void aLicensedNodeCoversTheItemsBelowIt() {
        ContentItem book = new ContentItem();
        ContentItem chapter = new ContentItem();
        chapter.setType("chapter");
        ContentItem video = new ContentItem();
        video.setType("video-lecture");
        book.addChild(chapter);
        chapter.setParentNode(book);
        chapter.addAsset(video);
        video.setParentNode(chapter);

        assertFalse(video.isAccessible());
        chapter.setIsAccessible(true);
        assertTrue(video.isAccessible());
        assertFalse(book.isAccessible());

        assertEquals(1, chapter.getVideoLectureList().size());
        assertEquals(video, chapter.getPrimaryAssetList("Video-Lecture").get(0));
        assertNull(chapter.getLivePageList());
    }

    @Test
    public void fileTypeComesFromTheFileTypeColumnOrTheExtension() {
        assertEquals(FileType.PDF, FileType.getEnum("pdf"));
        assertEquals(FileType.MP4, FileType.getEnum(".MP4"));
        assertEquals(FileType.VIDEO_CIPHER, FileType.getEnum("videocipher"));
        assertEquals(FileType.VIDEO_CIPHER, FileType.getEnum("video_cipher"));
        assertEquals(FileType.NONE, FileType.getEnum("docx"));
        assertEquals(FileType.NONE, FileType.getEnum(null));
    }

    @Test
    public void replayedSpansOfAVideoCountOnce() {
        Session session = new Session();
        session.addMileStone(new Long[]{0L, 40L});
        session.addMileStone(new Long[]{30L, 50L});
        session.addMileStone(new Long[]{80L, 100L});
        assertEquals(70, session.getTotal_duration());
        // It is stored as JSON and read back with the spans it had.
        Session stored = new com.google.gson.Gson().fromJson(session.toString(), Session.class);
        assertEquals(70, stored.getTotal_duration());
    }
}
