package com.sy277.build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.maven.RepositoryUtils;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.LegacySupport;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.WorkspaceReader;
import org.eclipse.aether.repository.WorkspaceRepository;
import org.eclipse.aether.resolution.ArtifactRequest;

/**
 * Answers requests for Android libraries (an "aar", or a "jar" whose POM says it is packaged as an
 * aar) with the classes.jar of the real .aar, unpacked once under the local repository in
 * .aar-exploded/G/A/V/ (its res/, R.txt and AndroidManifest.xml stay there for the aapt step).
 */
public class AarWorkspaceReader implements WorkspaceReader {

    private LegacySupport legacySupport;
    private RepositorySystem repositorySystem;

    private final WorkspaceRepository repository = new WorkspaceRepository("aar");
    /**
     * True while this thread resolves on this reader's behalf; findArtifact calls nested in that
     * resolution return null at once instead of recursing.
     */
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);
    /**
     * Keyed by group:artifact:version; an unreadable or missing POM is cached as false too, so it
     * is not fetched again.
     */
    private final Map<String, Boolean> aarPackaged = new ConcurrentHashMap<>();

    @Override
    public WorkspaceRepository getRepository() {
        return repository;
    }

    @Override
    public List<String> findVersions(Artifact artifact) {
        return Collections.emptyList();
    }

    @Override
    public File findArtifact(Artifact artifact) {
        if (busy.get()) {
            return null;
        }
        String ext = artifact.getExtension();
        // Example: extension aar is taken outright; a jar with classifier sources is not; a jar
        // with no classifier is taken only when its POM says aar.
        boolean wanted = "aar".equals(ext)
                || ("jar".equals(ext) && artifact.getClassifier().isEmpty() && isAarPackaged(artifact));
        if (!wanted) {
            return null;
        }
        // Set before resolving the .aar because that resolution may consult workspace readers
        // again; the finally clears it even when resolution throws.
        busy.set(true);
        try {
            // The .aar is requested with the same coordinates and no classifier, whatever
            // extension was asked for.
            File aar = resolve(new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), "", "aar",
                    artifact.getVersion()));
            return aar == null ? null : explode(artifact, aar);
        } catch (IOException e) {
            throw new IllegalStateException("cannot unpack " + artifact, e);
        } finally {
            busy.set(false);
        }
    }

    private boolean isAarPackaged(Artifact artifact) {
        String key = artifact.getGroupId() + ":" + artifact.getArtifactId() + ":" + artifact.getVersion();
        return aarPackaged.computeIfAbsent(key, k -> {
            busy.set(true);
            try {
                File pom = resolve(new DefaultArtifact(artifact.getGroupId(), artifact.getArtifactId(), "", "pom",
                        artifact.getVersion()));
                if (pom == null) {
                    return false;
                }
                String text = new String(Files.readAllBytes(pom.toPath()), StandardCharsets.UTF_8);
                // Whitespace is stripped first, so a POM written as <packaging> aar </packaging>
                // still matches; any other packaging, or none, gives false.
                return text.replaceAll("\\s", "").contains("<packaging>aar</packaging>");
            } catch (IOException e) {
                return false;
            } finally {
                busy.set(false);
            }
        });
    }

    private File resolve(Artifact artifact) {
        RepositorySystemSession session = legacySupport.getRepositorySession();
        if (session == null) {
            return null;
        }
        // A file already in the local repository is used as is, without the resolver; only a
        // missing file goes to the remote repositories.
        File local = new File(session.getLocalRepository().getBasedir(),
                session.getLocalRepositoryManager().getPathForLocalArtifact(artifact));
        if (local.isFile()) {
            return local;
        }
        try {
            return repositorySystem.resolveArtifact(session, new ArtifactRequest(artifact, remotes(), null))
                    .getArtifact().getFile();
        } catch (Exception e) {
            // Any resolution failure gives null, which findArtifact returns as not found and
            // isAarPackaged treats as not an aar.
            return null;
        }
    }

    /**
     * Remote repositories in order of preference: the current project's, then the session
     * request's, then a single repository with id central.
     */
    private List<RemoteRepository> remotes() {
        MavenSession session = legacySupport.getSession();
        MavenProject project = session == null ? null : session.getCurrentProject();
        if (project != null && !project.getRemoteProjectRepositories().isEmpty()) {
            return project.getRemoteProjectRepositories();
        }
        if (session != null && !session.getRequest().getRemoteRepositories().isEmpty()) {
            return RepositoryUtils.toRepos(session.getRequest().getRemoteRepositories());
        }
        List<RemoteRepository> central = new ArrayList<>();
        central.add(new RemoteRepository.Builder("central", "default", "https://repo.maven.apache.org/maven2").build());
        return central;
    }

    /**
     * Synchronized so that two threads never unpack into one directory at once; the .done marker
     * is written only after unpacking and merging, so an interrupted run is redone on the next
     * call.
     */
    private synchronized File explode(Artifact artifact, File aar) throws IOException {
        File base = legacySupport.getRepositorySession().getLocalRepository().getBasedir();
        File dir = new File(base, ".aar-exploded/" + artifact.getGroupId() + "/" + artifact.getArtifactId() + "/"
                + artifact.getVersion());
        File classes = new File(dir, "classes.jar");
        File done = new File(dir, ".done");
        if (done.isFile() && classes.isFile()) {
            return classes;
        }
        dir.mkdirs();
        List<File> libs = new ArrayList<>();
        try (ZipFile zip = new ZipFile(aar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.isDirectory() || e.getName().contains("..")) {
                    continue;
                }
                File out = new File(dir, e.getName());
                // Parent folders are made for each file, because directory entries are skipped and
                // may not come before their files.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                // Jars anywhere under libs/ are gathered for merging, nested folders such as
                // libs/x/y.jar included.
                if (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")) {
                    libs.add(out);
                }
            }
        }
        // An aar without a classes.jar gets one holding only a META-INF/ entry, so the returned
        // file exists and opens as a zip.
        if (!classes.isFile()) {
            try (ZipOutputStream empty = new ZipOutputStream(new FileOutputStream(classes))) {
                empty.putNextEntry(new ZipEntry("META-INF/"));
            }
        }
        if (!libs.isEmpty()) {
            merge(classes, libs);
        }
        Files.write(done.toPath(), new byte[0]);
        return classes;
    }

    /**
     * Copies classes.jar and then each lib, in list order, into classes-merged.jar, keeping only
     * the first entry of each name, then moves the result over classes.jar. Example: if
     * classes.jar and libs/a.jar both hold a/B.class, the copy from classes.jar is kept.
     */
    private static void merge(File classes, List<File> libs) throws IOException {
        // A separate output file is needed because classes.jar is still being read while the
        // merged jar is written.
        File merged = new File(classes.getParentFile(), "classes-merged.jar");
        Set<String> seen = new HashSet<>();
        List<File> all = new ArrayList<>();
        all.add(classes);
        all.addAll(libs);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(merged))) {
            for (File jar : all) {
                try (ZipFile zip = new ZipFile(jar)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        if (!seen.add(e.getName())) {
                            continue;
                        }
                        out.putNextEntry(new ZipEntry(e.getName()));
                        try (InputStream in = zip.getInputStream(e)) {
                            in.transferTo(out);
                        }
                        out.closeEntry();
                    }
                }
            }
        }
        Files.move(merged.toPath(), classes.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
